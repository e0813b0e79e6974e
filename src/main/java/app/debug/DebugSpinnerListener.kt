package app.debug

import android.view.View
import android.widget.AdapterView
import com.uc.vidchat.business.debug.DebugFragment

// 申明类，并不继承任何类，实现 AdapterView.OnItemSelectedListener 接口。
class DebugSpinnerListener(private val debugFragment: DebugFragment) :
    AdapterView.OnItemSelectedListener {

    // onItemSelected 在一个项目被选择时被调用。
    // parent (AdapterView<?>)：The AdapterView where the selection happened
    // view (View)：The view within the AdapterView that was clicked
    // position (Int)：The position of the view in the adapter
    // id (Long):The row id of the item that is selected
    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?, position: Int,
        id: Long
    ) {
        // 如果当前debugFragment没有激活。
        if (!debugFragment.active) {
            // 设置debugFragment为激活状态。
            debugFragment.active = true
        } else {
            // 找到调试界面上的Spinner控件，通过spinEnvironment变量名进行指代操作。
            val spinner = DebugFragment.getBinding(debugFragment)
                .spinEnvironment
            // 从Spinner控件上获取当前持有的Adapter，通过该adapter的getItem方法获取条目信息，
            // 传入的参数即为被选择的条目位置。
            val key = spinner.adapter.getItem(position) as String
            // 调用fragment的切换环境方法，把key的值传入。
            debugFragment.switchEnvironment(key)
        }
    }

    // onNothingSelected Callback method to be invoked when the selection disappears from this view. The selection can disappear for instance when touch is activated or when the adapter becomes empty.
    override fun onNothingSelected(adapterView: AdapterView<*>) {}
}
