package `in`.mirelin.track.ui.livescreen.view

import androidx.lifecycle.ViewModelStoreOwner

import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Koin lookup wrapped as a Function0 so the LiveScreenViewModel is resolved only when invoke() is
 * called, against the given ViewModelStoreOwner.
 */
class LiveScreenViewModelLambda(
    private val thisViewModel: ViewModelStoreOwner,
    qualifier: Qualifier?,
    parameters: ParametersDefinition?
) :
    Function0<Any> {
    // The passed qualifier and parameters are not kept; the view model is always resolved without them.
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    override fun invoke(): Any {
        // Passes the null fields, not the constructor arguments, so any qualifier or parameters
        // handed in have no effect.
        return this.thisViewModel.getViewModel(LiveScreenViewModel::class, this.qualifier, this.parameters)
    }
}
