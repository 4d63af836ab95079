package com.sap.cloud.mobile.foundation.ext
