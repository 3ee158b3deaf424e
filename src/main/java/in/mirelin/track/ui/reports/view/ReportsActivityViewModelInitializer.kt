package `in`.mirelin.track.ui.reports.view

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class ReportsActivityViewModelInitializer(
    val owner: LifecycleOwner,
    qualifier: Qualifier?,
    parameters: ParametersDefinition?
) : Lambda<ReportsViewModel>(0),
    Function0<ReportsViewModel> {
    // The qualifier and parameters handed in are not kept; the view model is resolved without them.
    val qualifier: Qualifier? = null
    val parameters: ParametersDefinition? = null

    /**
     * Lazily resolves the reports view model for the owner when invoked; qualifier and parameters
     * are always null here.
     */
    override fun invoke(): ReportsViewModel =
        (owner as ViewModelStoreOwner).getViewModel(ReportsViewModel::class, qualifier, parameters)
}
