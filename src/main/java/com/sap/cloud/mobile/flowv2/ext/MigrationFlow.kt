/*
 * Defines a flow with a single migration step, and passes the migration model to it as initial
 * data.
 */
package com.sap.cloud.mobile.flowv2.ext

import android.app.Application
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.BusinessDataMap
import com.sap.cloud.mobile.flowv2.core.Flow
import com.sap.cloud.mobile.flowv2.model.FlowConstants.KEY_MIGRATION_FLOW_NAME
import com.sap.cloud.mobile.flowv2.model.FlowConstants.KEY_RUNNING_FLOW_NAME
import com.sap.cloud.mobile.flowv2.util.MigrationFragment
import com.sap.cloud.mobile.flowv2.util.MigrationModel

/**
 * Migration flow class with flow custom logic implemented
 */
class MigrationFlow(application: Application, private val migrationModel: MigrationModel): Flow(application) {
    protected override suspend fun onStart(businessData: BusinessDataMap) {
        // Clearing first leaves the step list holding only what the next line adds.
        steps.clear()
        addSingleStep(R.id.stepMigration, MigrationFragment::class)
        // Records the migration flow name under the running-flow key in business data.
        businessData.saveBusinessData(KEY_RUNNING_FLOW_NAME, KEY_MIGRATION_FLOW_NAME)
    }

    override fun getInitialData(): Map<String, Any> {
        // This literal equals FlowConstants.KEY_MIGRATION_MODEL, so lookups by that constant find
        // this model.
        return mapOf("key.migration.flow.model" to migrationModel)
    }
}
