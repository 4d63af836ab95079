package com.sap.cloud.mobile.foundation.mobileservices

/**
 * Interface definition for a callback to be invoked asynchronously
 * for notifying interested listeners with the result of an async operation on a service.
 */
interface ServiceListener<T> {

    /**
     * Callback that is invoked at the completion of an async operation.
     *
     * @param result  the result from an asynchronous operation or error
     */
    fun onServiceDone(result: ServiceResult<@JvmSuppressWildcards T>)

}
