/*
 * Declares the callback that a CCDialogTableView bottom button calls when tapped.
 */
package com.fenvotor.android.view

interface CCDialogTableViewBottomButtonListener
{
    fun onDialogTableViewBottomButtonClick()
}
