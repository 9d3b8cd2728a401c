/*
 * Draws the sign-in form. Its four text fields write straight into the view model's host, user,
 * pass and fullLink, and both the Login button and each saved-account row call login on it. While
 * loading is set, the button is disabled and a spinner shows, and status shows the latest message.
 * savedAccounts yields one tappable row per account, each with its own Delete button.
 */
package com.example.streamminiapp

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

@Composable
fun LoginScreen(vm: MainViewModel) {
    val context = LocalContext.current
    val wide = Modifier.fillMaxWidth()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineSmall)
        OutlinedTextField(vm.host, { vm.host = it }, wide, label = { Text("Host") }, singleLine = true)
        OutlinedTextField(vm.user, { vm.user = it }, wide, label = { Text("User name") }, singleLine = true)
        OutlinedTextField(
            vm.pass, { vm.pass = it }, wide, label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation()
        )
        OutlinedTextField(vm.fullLink, { vm.fullLink = it }, wide, label = { Text("Full link") }, singleLine = true)
        Button(
            onClick = {
                // A full link such as http://host:port/get.php?username=U&password=P brings all three.
                val link = vm.fullLink.trim()
                if (link.isEmpty()) {
                    // A blank or whitespace-only link calls login with the context alone.
                    vm.login(context)
                } else {
                    val uri = Uri.parse(link)
                    vm.login(context, "${uri.scheme}://${uri.authority}",
                        uri.getQueryParameter("username") ?: "", uri.getQueryParameter("password") ?: "")
                }
            },
            enabled = !vm.loading
        ) { Text("Login") }
        if (vm.loading) CircularProgressIndicator()
        Text(vm.status)

        /* ---------------- SAVED ACCOUNTS ---------------- */
        vm.savedAccounts.forEach { account ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Tapping the label logs in with the account's stored host, user and pass,
                // whatever the text fields hold.
                Text(
                    "${account.user} @ ${account.host}",
                    Modifier.weight(1f).clickable { vm.login(context, account.host, account.user, account.pass) }.padding(8.dp)
                )
                TextButton({ vm.removeAccount(context, account) }) { Text("Delete") }
            }
        }
    }
}
