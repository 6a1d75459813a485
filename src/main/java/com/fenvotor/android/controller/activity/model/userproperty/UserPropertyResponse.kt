/*
 * Mutable record where only locale is required; eventsEnabled defaults to false, providerId to -1,
 * the rest to null.
 */
package com.fenvotor.android.controller.activity.model.userproperty

data class UserPropertyResponse(
  var eventsEnabled : Boolean? = false,
  var id: String? = null,
  var locale: String,
  var mediaRetention: MediaRetention? = null,
  var planId: String? = null,
  var providerId: Int? = -1,
  var resellerId: String? = null
)
