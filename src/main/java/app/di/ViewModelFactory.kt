/*
 * Builds ViewModels from a Dagger-injected map of classes to providers. create takes the first
 * entry whose key is modelClass or a subclass of it, asks that provider for a new instance and
 * casts it to T.
 */
package app.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider
import javax.inject.Singleton

// 定义子类工厂，并实现ViewModelProvider.Factory接口。
@Singleton
class ViewModelFactory
@Inject
constructor(private val creators: Map<Class<out ViewModel>, Provider<out ViewModel>>) :
        ViewModelProvider.Factory {

    // ViewModelProvider.Factory接口复写的方法，这个方法就是用来构建指定类的实例对象的。
    // 通过不同的ViewModel的子类，获取不同的，提供者，然后通过提供者获取一个实例对象。
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // 遍历当前子类工厂里面保存的Map。类似数组，然后不同的提供者。
        // firstOrNull ： 查找找不到会返回 null
        creators.entries.firstOrNull { modelClass.isAssignableFrom(it.key) }?.value?.run {
            // When several keys are subclasses of modelClass, map iteration order decides which
            // one wins. Provider failures come out wrapped in RuntimeException.
            try {
                // 如果找到了，就用提供者的get方法获取指定的类的，实例对象，实例对象是ViewModel的子类，
                // T也是ViewModel的子类，所以能强制转换成功。
                return get() as T
            } catch (e: Exception) {
                // 如果有问题，就抛出异常。
                throw RuntimeException(e)
            }
        }
        // 找不到对应的提供者时抛出异常。
        throw IllegalArgumentException("Unknown model class $modelClass")
    }
}
