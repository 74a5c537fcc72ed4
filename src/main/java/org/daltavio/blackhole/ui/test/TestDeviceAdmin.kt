/*
 * Shows a debug screen whose buttons each make one device-admin or package-manager call and report
 * the result in an alert dialog. The calls target either the fixed package name "net.yinian.go" or
 * the whole installed-app list. onCreate runs the signature check before building any UI, then
 * sets composed content inside the theme and a full-size scaffold. Each click lambda stands alone
 * and shares no state with another, so the buttons can be pressed in any order.
 */
package org.daltavio.blackhole.ui.test

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.lantevia.android.library.MyDialog
import com.lantevia.android.library.MyTool
import com.lantevia.android.library.printWithDebug
import org.daltavio.blackhole.admin.MyDeviceAdminReceiver
import com.lantevia.android.library.theme.BlackholeTheme

class TestDeviceAdmin : ComponentActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Runs before setContent, so the check completes before any button exists.
    MyTool.checkSignature(applicationContext)
    enableEdgeToEdge()
    setContent {
      BlackholeTheme {
        Scaffold(modifier = Modifier.fillMaxSize()) { innerPadding ->
          Column(
            modifier = Modifier.padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
          ) {
            // Kept in a val and passed as onClick; it behaves the same as the inline lambdas
            // below.
            val enableTestPackage = {
              val rtn = MyDeviceAdminReceiver.enable(
                applicationContext,
                "net.yinian.go"
              )
              MyDialog(this@TestDeviceAdmin).alert("启用：$rtn")
            }
            Button(onClick = enableTestPackage) {
              Text("启用")
            }
            Button(
              {
                val rtn = MyDeviceAdminReceiver.disable(
                  applicationContext,
                  "net.yinian.go"
                )
                MyDialog(this@TestDeviceAdmin).alert("禁用：$rtn")
              }
            ) {
              Text("禁用")
            }
            Button(
              {
                // A package absent even with GET_UNINSTALLED_PACKAGES is reported in the dialog.
                val app = try {
                  // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept,
                  // so such a package still yields a label.
                  packageManager.getApplicationInfo("net.yinian.go", PackageManager.GET_UNINSTALLED_PACKAGES)
                } catch (e: PackageManager.NameNotFoundException) {
                  // return@Button leaves only this click lambda, so a missing package shows the
                  // exception message and skips the label lookup.
                  return@Button MyDialog(this@TestDeviceAdmin).alert("没有找到：${e.message}")
                }
                val rtn = packageManager.getApplicationLabel(app)
                MyDialog(this@TestDeviceAdmin).alert("名字：$rtn")
              }
            ) {
              Text("label")
            }
            Button(
              {
                // Flag 0 lists only apps currently installed; the dialog shows just the list size.
                val rtn = packageManager.getInstalledApplications(0)
                MyDialog(this@TestDeviceAdmin).alert("数量：${rtn.size}")
              }
            ) {
              Text("未卸载（不含隐藏）的数量")
            }
            Button(
              {
                val rtn2 = packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
                MyDialog(this@TestDeviceAdmin).alert("数量：${rtn2.size}")
              }
            ) {
              Text("已安装未卸载（含隐藏）的数量（等价于全部）")
            }
            Button(
              {
                val rtn2 = packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
                MyDialog(this@TestDeviceAdmin).alert("数量：${rtn2.size}")
              }
            ) {
              Text("已安装（含隐藏）的数量")
            }
            Button(
              {
                // The elapsed time covers both queries, all filters and the per-package admin
                // checks, and is appended to the dialog text.
                val t0 = System.currentTimeMillis()
                val rtn1 = packageManager.getInstalledApplications(0)
                // Only names are kept so rtn3 can test membership by packageName; being a List,
                // each check scans it, so that filter grows quadratically with the app count.
                val packages = rtn1.map { it.packageName }
                val rtn2 = packageManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
                // packages only visible with MATCH_UNINSTALLED_PACKAGES, i.e. hidden ones
                val rtn3 = rtn2.filter { it.packageName !in packages }
                // Calls isDisable once per package in rtn2; its count goes only to the debug log,
                // not to the dialog.
                val filter = rtn2.filter { MyDeviceAdminReceiver.isDisable(applicationContext, it.packageName) }
                printWithDebug("admin 冻结："+filter.size)
                // Names whose sourceDir is null are shown in the dialog after "t:".
                val filter1 = rtn2.filter { it.sourceDir == null }.map { it.packageName }

                MyDialog(this@TestDeviceAdmin).alert("包名：${rtn3.map { it.packageName }}\nt:${filter1}（耗时：${System.currentTimeMillis() - t0} 毫秒）")
              }
            ) {
              Text("已安装未卸载（含隐藏）的数量（等价于全部）")
            }
          }
        }
      }
    }
  }
}
