/*
 * Turns a finished login result into an RxJava source: each subscriber gets the result data as one
 * ClassifiedUserData item and then completion, or a LoginException carrying the result code when
 * login failed or returned no data.
 */
package app.account.login.service

import account.login.error.LoginException
import com.uc.vidchat.business.account.core.data.entity.ClassifiedUserData
import com.uc.vidchat.business.account.core.data.entity.UCLoginResult
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class UserDataOnSubscribe(private val result: UCLoginResult<*>) :
    ObservableOnSubscribe<ClassifiedUserData> {

    // 登录成功且带有数据时发射用户数据，否则发射登录错误。
    override fun subscribe(emitter: ObservableEmitter<ClassifiedUserData>) {
        if (result.isSuccess && result.data != null) {
            emitter.onNext(result.data as ClassifiedUserData)
            emitter.onComplete()
        } else {
            emitter.onError(LoginException(result.code))
        }
    }
}
