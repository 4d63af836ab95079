package com.sap.cloud.mobile.flowv2.core

import android.app.Application
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.steps.DelRegistrationFragment

/**
 * The flow for delete registration scenario.
 *
 * To set up a [DeleteRegistrationFlow] for processing,
 * Initialize a [DeleteRegistrationFlow].
 *
 * Use addSingleStep(id, next, args) to add a step to the flow.
 *
 */
class DeleteRegistrationFlow(application: Application) : Flow(application){

  /**
   * Clearing first means restarting this flow leaves exactly one delete-registration step instead
   * of appending a duplicate.
   */
  override suspend fun onStart(businessData: BusinessDataMap) {
    /* Reset the step container as flow start */
    steps.clear()
    addSingleStep(R.id.stepDelRegistration, DelRegistrationFragment::class)
  }

}
