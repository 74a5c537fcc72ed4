/*
 * Gives MyTransport's Definition and ProductName their names in this package.
 */
package com.melvovo.jvm.lib

import com.lantevia.android.library.MyTransport

typealias MyJvmTransportDefinition = MyTransport.Definition

typealias MyJvmTransportProductName = MyTransport.ProductName
