/*
 * Resolves a layout id to its binding class by reflection: the layout's resource entry name
 * becomes a class name, which is loaded and built through its (DataBindingComponent, View)
 * constructor. getLayoutId maps a view tag back to an R.layout field.
 */
package androidx.databinding

import android.view.View
import com.zalratec.vmnovel.BR
import com.zalratec.vmnovel.R

/**
 * Stands in for the mapper the data binding compiler generates: layout -> binding class by name
 * (at_vip2 -> databinding.AtVip2Binding, with the layouts' own class names below).
 */
class DataBinderMapperImpl : DataBinderMapper() {
    private val classNames = mapOf(
        "at_vip" to "VipAtBinding", "at_login" to "LoginBinding",
        "at_login_4" to "Login4Binding", "at_fileselection" to "FileSelectionAtBinding"
    )

    /**
     * Names in classNames win; any other layout is split on underscores and each part capitalised,
     * so at_book_detail becomes AtBookDetailBinding.
     */
    private fun className(layout: String) = "com.zalratec.vmnovel.databinding." + (classNames[layout]
        ?: layout.split('_').joinToString("") { it.replaceFirstChar(Char::uppercaseChar) } + "Binding")

    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? {
        val clz = try {
            Class.forName(className(view.resources.getResourceEntryName(layoutId)))
        } catch (e: ClassNotFoundException) {
            // No such class means no binding for this layout.
            return null
        }
        return clz.getConstructor(DataBindingComponent::class.java, View::class.java)
            .newInstance(bindingComponent, view) as ViewDataBinding
    }

    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<out View>?, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int {
        // A tag such as layout/at_login_0 becomes at_login; a null tag or an unknown name gives 0.
        val name = tag?.removePrefix("layout/")?.substringBeforeLast("_0") ?: return 0
        return try {
            R.layout::class.java.getField(name).getInt(null)
        } catch (e: NoSuchFieldException) {
            0
        }
    }

    override fun convertBrIdToString(localId: Int): String? = if (localId == BR.viewModel) "viewModel" else null
}
