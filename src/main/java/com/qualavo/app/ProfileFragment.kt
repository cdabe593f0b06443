/*
 * Profile screen. It reads the stored token to choose between a signed-in view (username plus a
 * logout entry) and a guest view (guest label plus a login button). Logout clears the token, then
 * clears both repositories inside a lifecycle-bound coroutine, and restarts the app at
 * LoginActivity in a fresh task. The screen also shows the current version name, starts an update
 * check on tap, and offers a light/dark theme picker. The picker stores its choice under
 * "dark_mode" in the "app_settings" preferences and applies it through AppCompatDelegate.
 */
package com.qualavo.app

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class ProfileFragment : Fragment(R.layout.fragment_profile) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each required lookup returns early when the view is absent. If any one is missing,
        // nothing below is wired, including the theme switcher at the end.
        val btnLogin = view.findViewById<TextView>(R.id.btnLogin) ?: return
        val itemLogout = view.findViewById<LinearLayout>(R.id.itemLogout) ?: return
        val txtUsername = view.findViewById<TextView>(R.id.txtUsername) ?: return
        val tokenManager = TokenManager(requireContext())
        val booksRepository = BooksRepository(requireContext())
        val contentRepository = ContentRepository(requireContext())

        val txtVersion = view.findViewById<TextView>(R.id.txtVersion) ?: return

        // 1. بررسی وضعیت ورود
        val token = tokenManager.getToken()
        // A null token and an empty string both count as logged out.
        val isLoggedIn = !token.isNullOrEmpty()
        if (isLoggedIn) {
            txtUsername.text = tokenManager.getUsername()
        } else {
            txtUsername.text = getString(R.string.profile_guest_user)
        }

        if (isLoggedIn) {
            // یوزر لاگین کرده است
            btnLogin.visibility = View.GONE
            itemLogout.visibility = View.VISIBLE
        } else {
            // یوزر لاگین نکرده است
            btnLogin.visibility = View.VISIBLE
            itemLogout.visibility = View.GONE
        }

        // 2. رویداد دکمه ورود
        btnLogin.setOnClickListener { onLoginClicked(it) }

        // 3. رویداد دکمه خروج
        itemLogout.setOnClickListener {
            (parentFragmentManager.findFragmentByTag("MYBOOKS") as? MyBooksFragment ?: (activity as MainActivity).myBooksFragment).showLoginState(false)
            // The token is cleared before the coroutine starts, so the app no longer reads as
            // logged in even if the launched clean-up does not run to completion.
            tokenManager.clearToken()
            lifecycleScope.launch {
                // The two repositories are cleared one after the other inside the coroutine. The
                // UI reset and navigation below happen only after both calls return.
                booksRepository.clearAllData()
                contentRepository.clearAllData()
                // Update UI immediately
                btnLogin.visibility = View.VISIBLE
                itemLogout.visibility = View.GONE
                txtUsername.text = getString(R.string.profile_guest_user)

                val intent = Intent(requireContext(), LoginActivity::class.java)
                // CLEAR_TASK together with NEW_TASK drops the existing activities of the task, so
                // Back cannot return to the signed-in screens. finish() then ends the hosting
                // activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                requireActivity().finish()
            }
        }

        view.findViewById<LinearLayout>(R.id.itemAbout).setOnClickListener { onAboutClicked(it) }

        // show version name
        val currentVersion = UpdateChecker.getCurrentVersionName(requireContext())
        txtVersion.text = currentVersion

        // check updates
        val txtUpdateSubtext = view.findViewById<TextView>(R.id.txtUpdateSubtext)

        view.findViewById<LinearLayout>(R.id.Itemversion).setOnClickListener { onVersionClicked(currentVersion, txtUpdateSubtext, it) }

        // Setup theme switcher
        setupThemeSwitcher(view)
    }

    fun onLoginClicked(view: View) = startActivity(Intent(requireContext(), LoginActivity::class.java))

    fun onAboutClicked(view: View) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://publisher.example/about/")))

    fun onVersionClicked(currentVersion: String, txtUpdateSubtext: TextView?, view: View) {
        // The version name read above is formatted into the toast text, and the same text is
        // reused for the subtext.
        val message = getString(R.string.profile_version_toast, currentVersion)
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
        // This view is looked up without an early return, so it may be null. The safe call
        // skips only the subtext update.
        txtUpdateSubtext?.apply {
            text = message
            visibility = View.VISIBLE
        }
        // This local copy shadows the fragment's activity property, which is null once the
        // fragment is detached. The check keeps checkAndPrompt from running without a
        // host.
        val activity = activity
        if (activity != null) {
            UpdateManager.checkAndPrompt(activity, true)
        }
    }

    private fun setupThemeSwitcher(view: View) {
        val itemTheme = view.findViewById<LinearLayout>(R.id.itemTheme) ?: return
        val txtThemeStatus = view.findViewById<TextView>(R.id.txtThemeStatus) ?: return

        // Get current theme preference
        val prefs: SharedPreferences = requireContext().getSharedPreferences("app_settings", android.content.Context.MODE_PRIVATE)
        // A missing key defaults to false, which means light.
        val isDarkMode = prefs.getBoolean("dark_mode", false)

        // Update UI to show current theme
        updateThemeStatusText(txtThemeStatus, isDarkMode)

        // Setup click listener
        itemTheme.setOnClickListener { onThemeClicked(prefs, txtThemeStatus, it) }
    }

    fun onThemeClicked(prefs: SharedPreferences, txtThemeStatus: TextView, view: View) {
        val themes = arrayOf(
            getString(R.string.profile_theme_light),
            getString(R.string.profile_theme_dark)
        )

        // The setting is read again on every click instead of reusing isDarkMode. That way the
        // dialog preselects whatever the last dialog saved: after choosing Dark, the stored
        // value is true and the next dialog opens with index 1.
        val currentThemeIndex = if (prefs.getBoolean("dark_mode", false)) 1 else 0

        com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.dialog_theme_title)
            .setSingleChoiceItems(themes, currentThemeIndex) { dialog, which ->
                val isDark = which == 1
                prefs.edit().putBoolean("dark_mode", isDark).apply()

                // Apply theme
                if (isDark) {
                    // setDefaultNightMode changes the night mode for the whole app, not only
                    // this fragment.
                    androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(
                        androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
                    )
                } else {
                    androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(
                        androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
                    )
                }

                updateThemeStatusText(txtThemeStatus, isDark)
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * Uses the same two strings as the dialog items, so the status text always matches the chosen
     * option.
     */
    private fun updateThemeStatusText(textView: TextView, isDarkMode: Boolean) {
        textView.text = if (isDarkMode) {
            getString(R.string.profile_theme_dark)
        } else {
            getString(R.string.profile_theme_light)
        }
    }

}
