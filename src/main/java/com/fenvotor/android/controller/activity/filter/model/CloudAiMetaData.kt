/*
 * Holds one cloud AI condition as a type, an operator string and an integer argument.
 */
package com.fenvotor.android.controller.activity.filter.model

data class CloudAiMetaData(
   val argument:Int,
   val operator:String,
   val type:String
)
