package com.sap.cloud.mobile.flowv2.ext
