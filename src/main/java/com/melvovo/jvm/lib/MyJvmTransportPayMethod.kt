/*
 * Pay plans, each with the name shown for it; Advanced is the only one.
 */
package com.melvovo.jvm.lib

enum class MyJvmTransportPayMethod(val alias: String) {
    Advanced("高级版")
}
