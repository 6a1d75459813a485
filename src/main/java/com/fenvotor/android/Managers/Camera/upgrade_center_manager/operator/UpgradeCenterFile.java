/*
 * Holds metadata for downloadable SDK families and their firmware sub-families, and turns it into
 * absolute paths inside the app's private files directory. A sub-family path is built on top of
 * its parent family's folder, so both share the same root and camera-type level.
 */
package com.fenvotor.android.Managers.Camera.upgrade_center_manager.operator;

import com.fenvotor.android.model.Model;

import java.io.File;
import java.util.List;

public class UpgradeCenterFile {

    /**
     * Folder name directly under the app files directory; because it is a mutable static, changing
     * it moves every path built afterwards.
     */
    public static String UPGRADE_CENTER_ROOT_PATH = "upgrade_center_2";

    public static class UpgradeCenterSDKFamily
    {
        public String key ;
        public String version;
        public String url ;
        public List<UpgradeCenterFirmwareFamily> subFamilies ;
        public String cameraType ;
        public String fileName ;
        public boolean md_enabled ;

        public UpgradeCenterSDKFamily(String key , String version , String url , List<UpgradeCenterFirmwareFamily> subFamilies , String deviceType , String fileName , boolean md_enabled )
        {
            this.key = key ;
            this.version = version ;
            this.url = url ;
            this.subFamilies = subFamilies ;
            this.cameraType = deviceType ;
            this.fileName = fileName ;
            this.md_enabled = md_enabled ;
        }

        public String filePath()
        {
            return filePath(true);
        }

        /**
         * Builds filesDir/upgrade_center_2/[cameraType]/key/[fileName], skipping a null camera
         * type or file name. For example, type "A", key "k" and file "f.bin" give
         * .../upgrade_center_2/A/k/f.bin. With includeFilename false it returns only the family
         * folder, which sub-families use as their base.
         */
        public String filePath(boolean includeFilename)
        {
            File firmwareCenterDir = new File(Model.getInstance().getContext().getFilesDir(), UPGRADE_CENTER_ROOT_PATH );
            if( cameraType != null ) firmwareCenterDir = new File(firmwareCenterDir, cameraType);
            firmwareCenterDir = new File(firmwareCenterDir, key );
            if( includeFilename && fileName != null ) firmwareCenterDir = new File(firmwareCenterDir, fileName);
            return firmwareCenterDir.getAbsolutePath();
        }

    }

    public static class UpgradeCenterFirmwareFamily
    {
        public UpgradeCenterSDKFamily family ;
        public String key ;
        public String version ;
        public String url ;
        public List<String> names ;
        public String cameraType ;
        public String fileName ;
        public boolean md_enabled ;

        public UpgradeCenterFirmwareFamily( UpgradeCenterSDKFamily family , String key , String version , String url  , List<String> names , String deviceType , String fileName, boolean md_enabled )
        {
            this.family = family ;
            this.key = key ;
            this.version = version ;
            this.url = url ;
            this.names = names ;
            this.cameraType = deviceType ;
            this.fileName = fileName ;
            this.md_enabled = md_enabled ;
        }

        /**
         * Needs a non-null family. For example, family folder .../A/k with key "s" and file
         * "g.bin" gives .../A/k/s/g.bin.
         */
        public String filePath()
        {
            File firmwareCenterDir = new File(family.filePath( false ) ) ;
            firmwareCenterDir = new File(firmwareCenterDir, key );
            if( fileName != null ) firmwareCenterDir = new File(firmwareCenterDir, fileName);
            return firmwareCenterDir.getAbsolutePath();

        }
    }

}
