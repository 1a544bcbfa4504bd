/*
 * Declares one empty view contract per request, each joining BaseView's loading and error hooks
 * with a ResultCallback for a single payload type, so a result reaches any screen through the same
 * two callbacks. Because the contracts all extend the same generic ResultCallback, one class may
 * implement several only when they share a payload type. Mixing, say, LoginView with SmsCodeView
 * does not compile, since a class cannot implement one generic interface with two different type
 * arguments.
 */
package com.norretix.seatodriver.mvp.contract;

import com.norretix.seatodriver.mvp.base.BaseView;
import com.norretix.seatodriver.mvp.base.ResultCallback;
import com.norretix.seatodriver.mvp.model.entity.AddBankCardCodeEntity;
import com.norretix.seatodriver.mvp.model.entity.AddBankCardEntity;
import com.norretix.seatodriver.mvp.model.entity.AreaEntity;
import com.norretix.seatodriver.mvp.model.entity.BalanceRecordEntity;
import com.norretix.seatodriver.mvp.model.entity.BankCardEntity;
import com.norretix.seatodriver.mvp.model.entity.BankEntity;
import com.norretix.seatodriver.mvp.model.entity.BannerEntity;
import com.norretix.seatodriver.mvp.model.entity.CategoryEntity;
import com.norretix.seatodriver.mvp.model.entity.ListEntity;
import com.norretix.seatodriver.mvp.model.entity.LoginEntity;
import com.norretix.seatodriver.mvp.model.entity.MessageEntity;
import com.norretix.seatodriver.mvp.model.entity.MyOrderDetailEntity;
import com.norretix.seatodriver.mvp.model.entity.MyOrderEntity;
import com.norretix.seatodriver.mvp.model.entity.MyOrderStatusEntity;
import com.norretix.seatodriver.mvp.model.entity.OngoingOrderEntity;
import com.norretix.seatodriver.mvp.model.entity.OrderDetailEntity;
import com.norretix.seatodriver.mvp.model.entity.OrderEntity;
import com.norretix.seatodriver.mvp.model.entity.RedPackageEntity;
import com.norretix.seatodriver.mvp.model.entity.UploadEntity;
import com.norretix.seatodriver.mvp.model.entity.UserEntity;
import com.norretix.seatodriver.mvp.model.entity.VersionEntity;

import java.util.List;

/**
 * 数据展示view契约接口
 */

public interface ViewContracts {

    /**
     * A class implementing two views with the same payload, such as VerifyCodeView and SmsCodeView,
     * gets one shared onSuccess and onFailure for both.
     */
    interface VerifyCodeView extends BaseView, ResultCallback<String>{}

    /**
     * TokenLoginView and LoginView share LoginEntity, so one class may implement both.
     */
    interface TokenLoginView extends BaseView, ResultCallback<LoginEntity> {}

    /**
     * List results arrive wrapped in ListEntity for every list contract except BannerListView.
     */
    interface AreaListView extends BaseView, ResultCallback<ListEntity<AreaEntity>> {}

    interface BankListView extends BaseView, ResultCallback<ListEntity<BankEntity>> {}

    /**
     * SmsCodeView shares its String payload with VerifyCodeView and many other contracts below, so
     * the callback type alone does not tell which request finished.
     */
    interface SmsCodeView extends BaseView, ResultCallback<String> {}

    interface LoginView extends BaseView, ResultCallback<LoginEntity> {}

    interface UserInfoView extends BaseView, ResultCallback<UserEntity> {}

    interface PasswordView extends BaseView, ResultCallback<String> {}

    interface OnlineView extends BaseView, ResultCallback<String> {}

    /**
     * OnlineView and OfflineView receive the same String callback; a class handling both must tell
     * the two outcomes apart by its own state or the payload.
     */
    interface OfflineView extends BaseView, ResultCallback<String> {}

    interface SetOperationView extends BaseView, ResultCallback<String> {}

    interface OrderListView extends BaseView, ResultCallback<ListEntity<OrderEntity>> {}

    interface OrderDetailView extends BaseView, ResultCallback<OrderDetailEntity> {}

    interface GrabOrderView extends BaseView, ResultCallback<String> {}

    interface MyOrderListView extends BaseView, ResultCallback<ListEntity<MyOrderEntity>> {}

    /**
     * Unlike MyOrderListView, this returns a single OngoingOrderEntity rather than a list.
     */
    interface OngoingOrderView extends BaseView, ResultCallback<OngoingOrderEntity> {}

    interface MyOrderDetailView extends BaseView, ResultCallback<MyOrderDetailEntity> {}

    interface MyOrderStatusView extends BaseView,ResultCallback<MyOrderStatusEntity>{}

    /**
     * UpdateOrderStatusView's String payload differs from MyOrderStatusView's entity, so one class
     * cannot implement both.
     */
    interface UpdateOrderStatusView extends BaseView,ResultCallback<String>{}

    interface RedPackageListView extends BaseView, ResultCallback<ListEntity<RedPackageEntity>> {}

    interface BalanceRecordListView extends BaseView, ResultCallback<ListEntity<BalanceRecordEntity>> {}

    interface SetWithdrawPasswordView extends BaseView,ResultCallback<String>{}

    interface ChangeWithdrawPasswordView extends BaseView,ResultCallback<String>{}

    /**
     * These three bank-card contracts use three payload types, a code entity, a String and an
     * added-card entity, so no single class can implement more than one of them.
     */
    interface AddBankCardCodeView extends BaseView,ResultCallback<AddBankCardCodeEntity>{}

    interface AddBankCardCheckCodeView extends BaseView,ResultCallback<String>{}

    interface AddBankCardView extends BaseView,ResultCallback<AddBankCardEntity>{}

    interface BankCardListView extends BaseView, ResultCallback<ListEntity<BankCardEntity>> {}

    interface EditBankCardView extends BaseView,ResultCallback<String>{}

    interface DeleteBankCardView extends BaseView,ResultCallback<String>{}

    interface WithdrawView extends BaseView,ResultCallback<String>{}

    interface CancelOrderView extends BaseView,ResultCallback<String>{}

    interface FeedBackView extends BaseView,ResultCallback<String>{}

    interface MessageListView extends BaseView,ResultCallback<ListEntity<MessageEntity>>{}

    /**
     * VersionView gets a single VersionEntity, so its onSuccess receives
     * HttpResultEntity<VersionEntity>.
     */
    interface VersionView extends BaseView,ResultCallback<VersionEntity>{}

    interface BannerListView extends BaseView, ResultCallback<List<BannerEntity>> {}

    interface SendCodeView extends BaseView,ResultCallback<String>{}

    interface CategoryListView extends BaseView, ResultCallback<ListEntity<CategoryEntity>> {}

    /**
     * UploadResultView and LocationContracts.UploadLocationView carry different payloads, so they
     * cannot share an implementing class.
     */
    interface UploadResultView extends BaseView, ResultCallback<UploadEntity> {}

}
