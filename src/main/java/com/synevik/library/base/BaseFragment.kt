/*
 * Fixes the order in which a screen prepares its view: setup first, then theme, then flow
 * bindings, so that theming and binding work on views that are already set up. Flow collection
 * follows the view's lifecycle, pausing below STARTED and resuming on return.
 */
package com.synevik.library.base

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.synevik.library.theme.HcThemeController
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * Once its view exists, a screen sets its views up, themes them and binds them to its flows.
 */
abstract class BaseFragment : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        applyTheme()
        onBindFlow()
    }

    protected abstract fun setupViews()

    protected abstract fun applyTheme()

    protected open fun onBindFlow() {}

    /**
     * Resolves the controller from the Koin container on each call, which needs SyneVik.start to
     * have run first.
     */
    protected fun themeController(): HcThemeController = get()

    /** Hands each value of [flow] to [action] while the view is started. */
    protected fun <T> launchOnLifecycle(flow: Flow<T>, action: (T) -> Unit) {
        // The view's lifecycle scope, not the fragment's, ends collection when the view is
        // destroyed, so a recreated view does not get a second collector.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                flow.collect { action(it) }
            }
        }
    }
}
