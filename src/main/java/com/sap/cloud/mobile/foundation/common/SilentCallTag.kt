package com.sap.cloud.mobile.foundation.common

/**
 * [SilentCallTag] can be set on a retrofit Request via a [TagInterceptor] or from an ApiFactory or a Request builder via OkHttp3
 * if set, the [SAPMessageLevel] will be lower and we don't inject system information
 *```
 * Example (set in service interface):
 *  @Headers("Tag: SilentCallTag")
 *
 * Example (set dynamically):
 *  @POST("/SAPMobileServices/Usage/MobilePackages(PackageId='UTILITY',Version=$maxVersion)/Usages")
 *  @Tag(SilentCallTag::class)
 *
 *
 * Example (set in builder): (Note: does not apply in retrofit ServiceFactory, which is request base)
 *  val request: Request = Request.Builder()
 *      .url(uploadUrl)
 *      .tag(SilentCallTag::class.java, SilentCallTag())
 *      .build()
 *```
 * @see [NoAuthorizationTag]
 */
class SilentCallTag
