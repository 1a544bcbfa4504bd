/*
 * Wraps each driver-side server request in one method that returns an Observable of
 * HttpResultEntity typed to the expected payload. Every method fetches HttpManager.getInstance()
 * afresh, calls a single apiService method with its arguments passed on in order, and applies the
 * same SchedulerUtils.ioToMain() transformer before handing the stream back. No state is kept
 * between calls, so the methods can be called in any order and from any number of instances. Only
 * uploadFile builds its request body here, and a few methods add fixed numbers that callers never
 * supply.
 */
package com.norretix.seatodriver.mvp.model

import com.rx.transform.SchedulerUtils
import com.norretix.seatodriver.manager.HttpManager
import com.norretix.seatodriver.mvp.model.entity.AddBankCardCodeEntity
import com.norretix.seatodriver.mvp.model.entity.AddBankCardEntity
import com.norretix.seatodriver.mvp.model.entity.AreaEntity
import com.norretix.seatodriver.mvp.model.entity.BalanceRecordEntity
import com.norretix.seatodriver.mvp.model.entity.BankCardEntity
import com.norretix.seatodriver.mvp.model.entity.BankEntity
import com.norretix.seatodriver.mvp.model.entity.BannerEntity
import com.norretix.seatodriver.mvp.model.entity.CategoryEntity
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.ListEntity
import com.norretix.seatodriver.mvp.model.entity.LoginEntity
import com.norretix.seatodriver.mvp.model.entity.MessageEntity
import com.norretix.seatodriver.mvp.model.entity.MyOrderDetailEntity
import com.norretix.seatodriver.mvp.model.entity.MyOrderEntity
import com.norretix.seatodriver.mvp.model.entity.MyOrderStatusEntity
import com.norretix.seatodriver.mvp.model.entity.OngoingOrderEntity
import com.norretix.seatodriver.mvp.model.entity.OrderDetailEntity
import com.norretix.seatodriver.mvp.model.entity.OrderEntity
import com.norretix.seatodriver.mvp.model.entity.RedPackageEntity
import com.norretix.seatodriver.mvp.model.entity.UploadEntity
import com.norretix.seatodriver.mvp.model.entity.UserEntity
import com.norretix.seatodriver.mvp.model.entity.VersionEntity

import io.reactivex.Observable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The class has no fields, so every instance behaves the same and one can be shared or a new one
 * made per caller.
 */
class DriverApiModel {

    /**
     * 抢单
     */
    fun grabOrder(id: String): Observable<HttpResultEntity<String>> {
        // Forwards to apiService.createOrder rather than a method named for grabbing, with the
        // order id as the only input.
        return HttpManager.getInstance().apiService.createOrder(id)
            .compose(SchedulerUtils.ioToMain())
    }

    fun verifyCode(code: String): Observable<HttpResultEntity<String>> {
        // Only the server's String result comes back; nothing here records whether the code
        // passed, so any step that depends on it must wait on this result.
        return HttpManager.getInstance().apiService.checkAccountCode(code)
            .compose(SchedulerUtils.ioToMain())
    }

    fun resetPayPassword(password: String): Observable<HttpResultEntity<String>> {
        // Only the new password is sent, to forgetAccountPassword; unlike changePassword, no old
        // password goes with it.
        return HttpManager.getInstance().apiService.forgetAccountPassword(password)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取个人信息
     */
    fun getUserInfo(): Observable<HttpResultEntity<UserEntity>> {
        return HttpManager.getInstance().apiService.getUserInfo()
            .compose(SchedulerUtils.ioToMain())
    }

    fun setDriverOperation(type: Int, status: Int): Observable<HttpResultEntity<String>> {
        // Both Ints go to setDriverOperation as given, with no range check on this side.
        return HttpManager.getInstance().apiService.setDriverOperation(type, status)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取订单列表
     */
    fun getOrderList(
        page: Int, pageSize: Int, isPush: String
    ): Observable<HttpResultEntity<ListEntity<OrderEntity>>> {
        // isPush is a String forwarded unchanged beside page and pageSize, and no paging bounds
        // are checked here.
        return HttpManager.getInstance().apiService.getOrderList(page, pageSize, isPush)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取分类列表
     */
    fun getCategoryList(pid: String): Observable<HttpResultEntity<ListEntity<CategoryEntity>>> {
        return HttpManager.getInstance().apiService.getCategories(pid)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取广告列表
     */
    fun getBannerList(id: String, pageSize: Int): Observable<HttpResultEntity<List<BannerEntity>>> {
        return HttpManager.getInstance().apiService.getBanners(id, pageSize)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 登录
     */
    fun login(mobile: String, code: String): Observable<HttpResultEntity<LoginEntity>> {
        // The trailing 1 and 2 are fixed here, and sendSmsCode and loginByToken pass the same
        // pair, so changing them in one method leaves the other two as they are.
        return HttpManager.getInstance().apiService.login(mobile, code, 1, 2)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 上传文件
     */
    fun uploadFile(
        name: String, type: String, file: File
    ): Observable<HttpResultEntity<UploadEntity>> {
        // The file part carries this media type. A null result from the parse
        // still lets the request be built, but then the part goes out with no content type.
        val mediaType: MediaType? = MediaType.parse("multipart/form-data")
        // With a File, OkHttp takes the content length from the file and reads its bytes only when
        // the request body is written, not at this line, so the file must still exist until the
        // upload runs.
        val fileBody: RequestBody = RequestBody.create(mediaType, file)
        // The same name is the form field name, and file.name gives only the last path segment, so
        // name "avatar" with file /cache/img/a.jpg yields a part with name="avatar" and
        // filename="a.jpg".
        val fileBodyPart: MultipartBody.Part = MultipartBody.Part.createFormData(name, file.name, fileBody)
        // name and type go as their own text parts beside the file part. An empty file still
        // makes a part with zero bytes rather than failing on this side.
        return HttpManager.getInstance().apiService.uploadFile(name, type, fileBodyPart)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 提交提现申请
     */
    fun submitWithdraw(bankCard: String, money: String, password: String): Observable<HttpResultEntity<String>> {
        // money and password are passed as the caller typed them, with no numeric check or
        // formatting, so "10.5" and "10.50" reach withdraw as different text.
        return HttpManager.getInstance().apiService.withdraw(bankCard, money, password)
            .compose(SchedulerUtils.ioToMain())
    }

    fun cancelOrder(
        id: String, categoryId: String, images: String, remark: String
    ): Observable<HttpResultEntity<String>> {
        // images is a single String forwarded as is; nothing here joins or splits several values.
        return HttpManager.getInstance().apiService.cancelOrder(id, categoryId, images, remark)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 请求获取银行卡验证码
     */
    fun requestBankCardCode(
        bankId: String, bankCard: String, name: String, idcard: String, telephone: String
    ): Observable<HttpResultEntity<AddBankCardCodeEntity>> {
        // All five arguments are Strings, so their order must match sendBankCardCode exactly; a
        // swap would still compile and send the wrong fields.
        return HttpManager.getInstance().apiService.sendBankCardCode(
            bankId, bankCard, name, idcard, telephone
        ).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 更新订单状态
     */
    fun updateOrderStatus(
        id: String,
        categoryId: String,
        categoryName: String,
        image: String,
        remark: String,
        longitude: String,
        latitude: String
    ): Observable<HttpResultEntity<String>> {
        // Seven Strings go in this order, longitude before latitude, and a swapped pair would
        // compile without complaint.
        return HttpManager.getInstance().apiService.updateOrderStatus(
            id, categoryId, categoryName, image, remark, longitude, latitude
        ).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 添加银行卡
     */
    fun addBankCard(
        name: String,
        idcard: String,
        bank: String,
        openBank: String,
        bankCard: String,
        cardType: Int,
        bankId: String,
        areaId: String
    ): Observable<HttpResultEntity<AddBankCardEntity>> {
        // Apart from cardType, all eight values are Strings, so the order must match
        // createBankCard position by position.
        return HttpManager.getInstance().apiService.createBankCard(
            name, idcard, bank, openBank, bankCard, cardType, bankId, areaId
        ).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 提交银行卡信息
     */
    fun submitBankCardInfo(
        id: String,
        name: String,
        idcard: String,
        bank: String,
        openBank: String,
        bankCard: String,
        cardType: Int,
        bankId: String,
        areaId: String
    ): Observable<HttpResultEntity<String>> {
        // Same field order as addBankCard, with the card's id first.
        return HttpManager.getInstance().apiService.updateBankCard(
            id, name, idcard, bank, openBank, bankCard, cardType, bankId, areaId
        ).compose(SchedulerUtils.ioToMain())
    }

    /**
     * 下线
     */
    fun setOffline(): Observable<HttpResultEntity<String>> {
        // Takes no arguments; whatever identifies the driver is left to HttpManager and
        // apiService.
        return HttpManager.getInstance().apiService.setOffline()
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取我的订单列表
     */
    fun getMyOrderList(
        page: Int, pageSize: Int
    ): Observable<HttpResultEntity<ListEntity<MyOrderEntity>>> {
        // Forwards to getMyOrders; page and pageSize are passed on with no bounds check.
        return HttpManager.getInstance().apiService.getMyOrders(page, pageSize)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 发送获取验证码
     */
    fun sendSmsCode(mobile: String): Observable<HttpResultEntity<String>> {
        // Uses the same fixed 1 and 2 as login, so the code requested here and the one sent to
        // login go out with matching values.
        return HttpManager.getInstance().apiService.sendLoginSms(mobile, 1, 2)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取地区列表
     */
    fun getAreaList(id: String, type: Int): Observable<HttpResultEntity<ListEntity<AreaEntity>>> {
        // id picks the parent area; type is passed on unchanged.
        return HttpManager.getInstance().apiService.getAreas(id, type)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 修改密码
     */
    fun changePassword(
        password: String, newPassword: String
    ): Observable<HttpResultEntity<String>> {
        // The current password comes first and the new one second, matching
        // updateAccountPassword's order.
        return HttpManager.getInstance().apiService.updateAccountPassword(password, newPassword)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 反馈信息
     */
    fun submitFeedback(
        categoryId: String, categoryName: String, content: String
    ): Observable<HttpResultEntity<String>> {
        // The final 2 is fixed here, as in getVersionInfo and getMessageList. Callers cannot override
        // it.
        return HttpManager.getInstance().apiService.createFeedback(categoryId, categoryName, content, 2)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取当前订单
     */
    fun getOngoingOrder(): Observable<HttpResultEntity<OngoingOrderEntity>> {
        // Takes no id, unlike getOrderDetail and getMyOrderDetail.
        return HttpManager.getInstance().apiService.getOngoingOrder()
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 提交排班
     */
    fun setOnline(dates: String): Observable<HttpResultEntity<String>> {
        // dates travels as one String, so any list of dates must already be in the single-string
        // form setOnline takes.
        return HttpManager.getInstance().apiService.setOnline(dates)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 提交验证码和SN
     */
    fun checkBankCardCode(reqSn: String, code: String): Observable<HttpResultEntity<String>> {
        // reqSn goes first and the code second, both as Strings, so swapping them would compile
        // without error.
        return HttpManager.getInstance().apiService.checkBankCardCode(reqSn, code)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取红包列表
     */
    fun getRedPackageList(
        page: Int, pageSize: Int
    ): Observable<HttpResultEntity<ListEntity<RedPackageEntity>>> {
        // Forwards to getRedPackets with page and pageSize unchanged.
        return HttpManager.getInstance().apiService.getRedPackets(page, pageSize)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取版本信息
     */
    fun getVersionInfo(): Observable<HttpResultEntity<VersionEntity>> {
        // The fixed 2 is the only argument, so callers have no way to ask about anything but this
        // value.
        return HttpManager.getInstance().apiService.checkVersion(2)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取收支记录列表
     */
    fun getBalanceRecords(
        page: Int, pageSize: Int
    ): Observable<HttpResultEntity<ListEntity<BalanceRecordEntity>>> {
        // Paging values pass through unchanged to getBalanceRecords.
        return HttpManager.getInstance().apiService.getBalanceRecords(page, pageSize)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取订单详情
     */
    fun getOrderDetail(id: String): Observable<HttpResultEntity<OrderDetailEntity>> {
        // Calls getOrderDetail; the separate getMyOrderDetail method goes to a different
        // apiService call for the same kind of id.
        return HttpManager.getInstance().apiService.getOrderDetail(id)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取账户验证码
     */
    fun sendAccountSms(): Observable<HttpResultEntity<String>> {
        // No mobile number is passed here, unlike sendSmsCode, which sends to the number it is
        // given.
        return HttpManager.getInstance().apiService.sendAccountSms()
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取银行卡列表
     */
    fun getBankCardList(
        page: Int, pageSize: Int
    ): Observable<HttpResultEntity<ListEntity<BankCardEntity>>> {
        // Forwards to getBankCards with the caller's paging values.
        return HttpManager.getInstance().apiService.getBankCards(page, pageSize)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 删除银行卡
     */
    fun deleteBankCard(id: String): Observable<HttpResultEntity<String>> {
        // Only the card id is sent; the caller has to refresh any shown list itself after success.
        return HttpManager.getInstance().apiService.deleteBankCard(id)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取银行列表
     */
    fun getBankList(): Observable<HttpResultEntity<ListEntity<BankEntity>>> {
        // Takes no paging arguments, unlike the other list methods in this class.
        return HttpManager.getInstance().apiService.getBankList()
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取消息列表
     */
    fun getMessageList(
        page: Int, pageSize: Int
    ): Observable<HttpResultEntity<ListEntity<MessageEntity>>> {
        // The fixed 2 comes before page and pageSize here, whereas submitFeedback puts its fixed 2
        // last.
        return HttpManager.getInstance().apiService.getMessages(2, page, pageSize)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取我的订单详情
     */
    fun getMyOrderDetail(id: String): Observable<HttpResultEntity<MyOrderDetailEntity>> {
        // Goes to getMyOrderDetail, which differs from the getOrderDetail call used by
        // getOrderDetail.
        return HttpManager.getInstance().apiService.getMyOrderDetail(id)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 获取订单状态
     */
    fun getMyOrderStatus(id: String): Observable<HttpResultEntity<MyOrderStatusEntity>> {
        // Forwards to apiService.getOrderStatus despite the method's "My" prefix.
        return HttpManager.getInstance().apiService.getOrderStatus(id)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 设置支付密码
     */
    fun createPayPassword(password: String): Observable<HttpResultEntity<String>> {
        // Forwards to createAccountPassword with the single password, and no confirmation value is
        // sent.
        return HttpManager.getInstance().apiService.createAccountPassword(password)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 通过token登录
     */
    fun loginByToken(token: String): Observable<HttpResultEntity<LoginEntity>> {
        // Calls flashLogin with the same fixed 1 and 2 as login and returns the same LoginEntity
        // type, so callers can handle both results alike.
        return HttpManager.getInstance().apiService.flashLogin(token, 1, 2)
            .compose(SchedulerUtils.ioToMain())
    }
}
