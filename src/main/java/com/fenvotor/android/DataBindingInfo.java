/*
 * Empty class that carries the BindingBuildInfo annotation for data binding.
 */
package com.fenvotor.android;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingInfo {
}
