/*
 * Inflates the flow start layout through the cloned inflater and stores it in the shared _binding.
 * It adds no listeners or other logic of its own.
 */
package com.sap.cloud.mobile.flowv2.steps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sap.cloud.mobile.flowv2.core.FlowStepFragment
import com.sap.cloud.mobile.flowv2.databinding.FragmentFlowStartBinding

class FlowStartFragment : FlowStepFragment() {
    private val binding: FragmentFlowStartBinding
        get() = _binding as FragmentFlowStartBinding

    @Suppress("UNUSED_PARAMETER")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentFlowStartBinding.inflate(cloneLayoutInflater(inflater), container, false)
        return binding.root
    }
}
