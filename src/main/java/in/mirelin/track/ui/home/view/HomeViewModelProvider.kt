/*
 * Supplies HomeViewModel as a zero-argument function, resolving it through Koin against the given
 * ViewModelStoreOwner each time it is invoked.
 */
package `in`.mirelin.track.ui.home.view

import androidx.lifecycle.ViewModelStoreOwner

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class HomeViewModelProvider(private val owner: ViewModelStoreOwner) : Function0<HomeViewModel> {
    /**
     * The qualifier and parameters are always null, so Koin uses the default HomeViewModel
     * definition.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null
    override operator fun invoke() = owner.getViewModel(HomeViewModel::class, qualifier, parameters)
}
