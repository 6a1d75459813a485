/*
 * Groups string-backed enums for the model. Each constant overrides toString with its wire text,
 * and the static lookups scan values() comparing that text case-insensitively, so parsing accepts
 * what printing produces. On a miss, StorageBuffer, PTZDirection, Status and WirelessEncyptionType
 * return null, while SubuserType falls back to UNKNOWN. WirelessEncyptionType also maps constants
 * to localized labels, to resource or camera strings picked by ordinal, and to password length
 * rules, so reordering its constants changes those results.
 */
package com.fenvotor.android.model;

import android.content.Context;
import android.content.res.Resources;

import com.fenvotor.android.lib.R;
import com.fenvotor.android.utilities.CCUtils;

public class Enums {

    public static enum StorageBuffer {
        CAPPED {
            @Override
            public String toString() {
                return "CAPPED";
            }
		},
        CIRCULAR {
            @Override
            public String toString() {
                return "CIRCULAR";
            }
		};
		
		public static StorageBuffer getStorageBuffer(String v) {
            for(int i=0, len = StorageBuffer.values().length; i < len; i++) {
                // "circular" matches CIRCULAR; a null v never matches because
                // equalsIgnoreCase(null) is false, so the result is null.
                if(StorageBuffer.values()[i].toString().equalsIgnoreCase(v)) {
                    return StorageBuffer.values()[i];
                }
            }
            return null;
		}
    }

    /**
     * The texts mix lower case ("up") and upper case ("IN"); lookup ignores case, so either form
     * parses.
     */
    public static enum PTZDirection {
        UP {
            @Override
            public String toString() {
                return "up";
            }
        },
        DOWN {
            @Override
            public String toString() {
                return "down";
            }
        },
        LEFT {
            @Override
            public String toString() {
                return "left";
            }
        },
        RIGHT {
            @Override
            public String toString() {
                return "right";
            }
        },
        UPLEFT {
            @Override
            public String toString() {
                return "upleft";
            }
        },
        UPRIGHT {
            @Override
            public String toString() {
                return "upright";
            }
        },
        DOWNLEFT {
            @Override
            public String toString() {
                return "downleft";
            }
        },
        DOWNRIGHT {
            @Override
            public String toString() {
                return "downright";
            }
        },
        HOME {
            @Override
            public String toString() {
                return "home";
            }
        },
        IN {
            @Override
            public String toString() {
                return "IN";
            }
        },
        OUT {
            @Override
            public String toString() {
                return "OUT";
            }
        };
        
        public static PTZDirection getPTZDirection(String v) {
            for(int i=0, len = PTZDirection.values().length; i < len; i++) {
                // For example "UpLeft" gives UPLEFT, while "up-left" or any other unlisted text
                // gives null.
                if(PTZDirection.values()[i].toString().equalsIgnoreCase(v)) {
                    return PTZDirection.values()[i];
                }
            }
            return null;
        }
    }
    
    /**
     * UNKNOWN prints "OFF", so getWirelessEncyptionType("off") returns UNKNOWN and the text
     * "UNKNOWN" returns null.
     */
    public enum WirelessEncyptionType {
        WEP {
            @Override
            public String toString() {
                return "WEP";
            }
        },
        WEP_OPEN {
            @Override
            public String toString() {
                return "WEP-OPEN";
            }
        },
        WEP_SHARED {
            @Override
            public String toString() {
                return "WEP-SHARED";
            }
        },
        WPA {
            @Override
            public String toString() {
                return "WPA";
            }
        },
        WPA_PSK_TKIP {
            @Override
            public String toString() {
                return "WPA-PSK-TKIP";
            }
        },
        WPA_PSK_AES_TKIP {
            @Override
            public String toString() {
                return "WPA-PSK-AES-TKIP";
            }
        },
        WPA_PSK_AES {
            @Override
            public String toString() {
                return "WPA-PSK-AES";
            }
        },
        WPA2 {
            @Override
            public String toString() {
                return "WPA2"; 
            }
        },
        WPA2_PSK_TKIP {
            @Override
            public String toString() {
                return "WPA2-PSK-TKIP";
            }
        },
        WPA2_PSK_AES_TKIP {
            @Override
            public String toString() {
                return "WPA2-PSK-AES-TKIP";
            }
        },
        WPA2_PSK_AES {
            @Override
            public String toString() {
                return "WPA2-PSK-AES";
            }
        },
        WPA2_TKIP {
            @Override
            public String toString() {
                return "WPA2-TKIP";
            }
        },
        WPAWPA2 {
            @Override
            public String toString() {
                return "WPAWPA2";
            }
        },
        
        OPEN {
            @Override
            public String toString() {
                return "OPEN";
            }
        },
        
        UNKNOWN {
            @Override
            public String toString() {
                return "OFF";
            }
        },
        
        NONE {
            @Override
            public String toString() {
                return "NONE";
            }
		};

        /**
         * Labels follow declaration order, so labels[i] belongs to the constant with ordinal i;
         * there are 16 entries, from WEP to NONE.
         */
        public static String[] getWirelessEncyptionTypeLabels() {
            int iLen = WirelessEncyptionType.values().length;
            String[] labels = new String[iLen];
            for (int i = 0; i < iLen; i++) {
                labels[i] = WirelessEncyptionType.values()[i].toString();
            }
            return labels;
        }

        /**
         * WPA_PSK_AES and WPA2_PSK_AES share one string; OPEN and UNKNOWN reach the default and
         * yield an empty string. A null encType throws NullPointerException at the switch.
         */
        public static String localizeEncryptionType(Context context, final WirelessEncyptionType encType) {
            switch (encType) {
                case WEP:
                    return context.getResources().getString(R.string.Wireless_Encryption_WEP);
                case WEP_OPEN:
                    return context.getResources().getString(R.string.Wireless_Encryption_WEP_OPEN);
                case WEP_SHARED:
                    return context.getResources().getString(R.string.Wireless_Encryption_WEP_SHARED);
                case WPA:
                    return context.getResources().getString(R.string.Wireless_Encryption_WPA);
                case WPA_PSK_TKIP:
                    return context.getResources().getString(R.string.Wireless_Encryption_WPA_PSK_TKIP);
                case WPA_PSK_AES_TKIP:
                    return context.getResources().getString(R.string.Wireless_Encryption_WPA_PSK_TKIP_AES);
                case WPA_PSK_AES:
                case WPA2_PSK_AES:
                    return context.getResources().getString(R.string.Wireless_Encryption_WPA_PSK_AES);
                case WPA2:
                    return context.getResources().getString(R.string.Wireless_Encryption_WPA2);
                case WPA2_PSK_TKIP:
                    return context.getResources().getString(R.string.Wireless_Encryption_WPA2_PSK_TKIP);
                case WPA2_PSK_AES_TKIP:
                    return context.getResources().getString(R.string.Wireless_Encryption_WPA2_PSK_TKIP_AES);
                case WPA2_TKIP:
                    return context.getResources().getString(R.string.Wireless_Encryption_WPA2_TKIP);
                case WPAWPA2:
                    return context.getResources().getString(R.string.Wireless_Encryption_WPAWPA2);
                case NONE:
                    return context.getResources().getString(R.string.Wireless_Encryption_None);
                default:
                    return "";
            }
        }

		/**
		 * WEP types need exactly 5 or 13 characters; NONE accepts 0 to 63, including empty; all
		 * other types need 8 to 63. For example length 13 passes for WEP_SHARED but fails WPA2
		 * only if below 8, so 13 passes both, while length 5 passes WEP and fails WPA2.
		 */
		public boolean isValidPasswordLength(int length) {
            if (this == WEP || this == WEP_OPEN || this == WEP_SHARED) {
                return (length == 5 || length == 13);
            }

            if (this == NONE) {
                return (length < 64);
            }

            return (length >= 8 && length < 64);
        }

        /**
         * Chooses the message by the same three groups that isValidPasswordLength checks: WEP
         * types, NONE, and all others.
         */
        public String getPasswordLengthError(Context context) {
            if (this == WEP || this == WEP_OPEN || this == WEP_SHARED) {
                return context.getResources().getString(R.string.label_alert_camera_wireless_ssid_password_WEP_length_error);
			}
			else {
                int resId = this == WirelessEncyptionType.NONE ?
                        R.string.label_alert_camera_wireless_ssid_password_length_error : R.string.label_alert_camera_wireless_ssid_password_WPA_length_error;
                return context.getResources().getString(resId);
			}
		}

        public static String getWirelessEncyptionTypeByType(Context context, WirelessEncyptionType type) {
            String encyptionTypeStr = "";
            if (type != null) {
                // Indexes the resource array by ordinal, so the array must list entries in
                // declaration order; NONE, ordinal 15, needs at least 16 entries.
                String[] data = context.getResources().getStringArray(R.array.wireless_encrypt_type);
                encyptionTypeStr = data[type.ordinal()];
            }
            return encyptionTypeStr;
        }


        /**
         * Passes the ordinal with the camera string to CCUtils.INSTANCE.getEncryptTypeForCamera; a
         * null type returns "" without making the call.
         */
        public static String getWirelessEncyptionTypeByType(String camera, WirelessEncyptionType type) {
            String encyptionTypeStr = "";
            if (type != null) {
                encyptionTypeStr = CCUtils.INSTANCE.getEncryptTypeForCamera(camera, type.ordinal());
            }
            return encyptionTypeStr;
        }

        public static WirelessEncyptionType getWirelessEncyptionType(String v) {
            int iLen = WirelessEncyptionType.values().length;
            // The combined AES-TKIP texts are rewritten to their TKIP forms before matching, so
            // "WPA2-PSK-AES-TKIP" parses to WPA2_PSK_TKIP. This equals is case-sensitive, so
            // "wpa2-psk-aes-tkip" is not rewritten and matches WPA2_PSK_AES_TKIP. A null v throws
            // NullPointerException here.
            if (v.equals("WPA2-PSK-AES-TKIP")) {
                v = "WPA2-PSK-TKIP";
            } else if (v.equals("WPA-PSK-AES-TKIP")) {
                v = "WPA-PSK-TKIP";
            }
            for (int i = 0; i < iLen; i++) {
                if (WirelessEncyptionType.values()[i].toString().equalsIgnoreCase(v)) {
                    return WirelessEncyptionType.values()[i];
                }
            }
            return null;
        }
	}

    public static enum SubuserType {
        OWNER {
            @Override
            public String toString() {
                return "OWNER";
            }
		},
        ADMIN {
            @Override
            public String toString() {
                return "ADMIN";
            }
		},
        OPERATOR {
            @Override
            public String toString() {
                return "OPERATOR";
            }
		},
        VIEWER {
            @Override
            public String toString() {
                return "VIEWER";
            }
		},
        UNKNOWN {
            @Override
            public String toString() {
                return "UNKNOWN";
            }
        };
		
		/**
		 * Never returns null: an unmatched or null v yields UNKNOWN, the same result as the text
		 * "unknown".
		 */
		public static SubuserType getSubuserType(String v) {
            for(int i=0, len = SubuserType.values().length; i < len; i++) {
                if(SubuserType.values()[i].toString().equalsIgnoreCase(v)) {
                    return SubuserType.values()[i];
                }
            }
            return SubuserType.UNKNOWN;
		}
	}

    public static enum Status {
        DISABLED {
            @Override
            public String toString() {
                return "DISABLED";
            }
        },
        ENABLED {
            @Override
            public String toString() {
                return "ENABLED";
            }
        };

        /**
         * Matches "enabled" or "disabled" in any case; any other text or null gives null.
         */
        public static Status getStatus(String v) {
            for (int i = 0, len = Status.values().length; i < len; i++) {
                if (Status.values()[i].toString().equalsIgnoreCase(v)) {
                    return Status.values()[i];
                }
            }
            return null;
        }

        /**
         * Only ENABLED gives true; DISABLED and null both give false, so a failed getStatus lookup
         * reads as disabled.
         */
        public static boolean getStatusBoolean(Status status) {
            return (status == Status.ENABLED);
        }
    }

    /**
     * No toString overrides or lookup, so these constants print their declared names.
     */
    public static enum CameraControlType {
        ADD,
        EDIT,
        UNKNOWN
    }

}
