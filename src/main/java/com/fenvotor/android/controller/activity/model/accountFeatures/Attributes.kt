package com.fenvotor.android.controller.activity.model.accountFeatures

/**
 * The attributes object of an account feature; nothing reads its content.
 */
class Attributes
