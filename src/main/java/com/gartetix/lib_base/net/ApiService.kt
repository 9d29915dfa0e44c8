package com.gartetix.lib_base.net

import com.gartetix.lib_base.bean.AboutBean
import com.gartetix.lib_base.bean.AccountIndexBean
import com.gartetix.lib_base.bean.AccountWdLogBean
import com.gartetix.lib_base.bean.AddressIndexBean
import com.gartetix.lib_base.bean.AppleDetailsBean
import com.gartetix.lib_base.bean.ApplyStoreBean
import com.gartetix.lib_base.bean.Bond
import com.gartetix.lib_base.bean.BusinessCategoryBean
import com.gartetix.lib_base.bean.CartIndexBean
import com.gartetix.lib_base.bean.CategorySubBean
import com.gartetix.lib_base.bean.CheckVersionBean
import com.gartetix.lib_base.bean.CollectIndexBean
import com.gartetix.lib_base.bean.ExchangeOrderDetailBean
import com.gartetix.lib_base.bean.FarmIndexBean
import com.gartetix.lib_base.bean.GoodsDetailsBean
import com.gartetix.lib_base.bean.GoodsIndexBean
import com.gartetix.lib_base.bean.HttpResult
import com.gartetix.lib_base.bean.IndexCustomerBean
import com.gartetix.lib_base.bean.IndexIndexBean
import com.gartetix.lib_base.bean.InvitePicturBean
import com.gartetix.lib_base.bean.LeavingIndexBean
import com.gartetix.lib_base.bean.LoginBean
import com.gartetix.lib_base.bean.LuckDrawBean
import com.gartetix.lib_base.bean.LuckDrawSuccessBean
import com.gartetix.lib_base.bean.LuckdrawLogBean
import com.gartetix.lib_base.bean.MessageIndexBean
import com.gartetix.lib_base.bean.MyExchangeOrderBean
import com.gartetix.lib_base.bean.MyOrderDetailBean
import com.gartetix.lib_base.bean.MyOrderIndexBean
import com.gartetix.lib_base.bean.MyOrderRefundBean
import com.gartetix.lib_base.bean.OrderIndexBean
import com.gartetix.lib_base.bean.QualificationsBean
import com.gartetix.lib_base.bean.RefundDetailBean
import com.gartetix.lib_base.bean.SetMobileBean
import com.gartetix.lib_base.bean.SignBean
import com.gartetix.lib_base.bean.StoreIndexBean
import com.gartetix.lib_base.bean.TeamIndexBean
import com.gartetix.lib_base.bean.TeamSubBean
import com.gartetix.lib_base.bean.UploadImageBean
import com.gartetix.lib_base.bean.UploadTypeBean
import com.gartetix.lib_base.bean.UserBean
import com.gartetix.lib_base.bean.VipPayMentBean
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import java.util.ArrayList

/**
 * describe 网络请求
 */
interface ApiService {

    //*****************about start*****************//

    /**
     * 关于我们
     */
    @GET("index/about")
    fun getAbout(): Observable<HttpResult<AboutBean>>
    //*****************about end*****************//

    //*****************user start*****************//
    /**
     * 用户登录
     * */
    @FormUrlEncoded
    @POST("passport/login")
    fun login(
        @FieldMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<LoginBean>>


    /**
     * 发送手机验证码
     * @aram type: register - 注册，reset -重置, setMobile - 换绑,bind - 绑定,loginMsg -登录
     * @aram mobile 手机号
     **/
    @FormUrlEncoded
    @POST("passport/sendMsg")
    fun sendMsg(
        @Field("type") type: String,
        @Field("mobile") mobile: String
    ): Observable<HttpResult<String>>

    /**
     * 注册
     * @aram code 验证码
     * @aram mobile 手机号
     **/
    @FormUrlEncoded
    @POST("passport/register")
    fun register(
        @FieldMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<String>>

    /**
     * 忘记密码(重置密码)
     * @aram code 验证码
     * @aram mobile 手机号‘
     * @aram password 密码
     **/
    @FormUrlEncoded
    @POST("passport/forget")
    fun forget(
        @FieldMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<String>>

    /**
     * 设置登录密码
     * @aram mobile 手机号‘
     * @aram password 密码
     **/
    @FormUrlEncoded
    @POST("passport/setPasswd")
    fun postSetLoginPasswd(
        @FieldMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<String>>

    /**
     * 登出
     **/
    @FormUrlEncoded
    @POST("passport/logout")
    fun postLogout(
        @Field("content") content: String = ""
    ): Observable<HttpResult<String>>

    /**
     * 绑定手机-第一步
     * @aram code 验证码
     * @aram mobile 手机号
     **/
    @FormUrlEncoded
    @POST("passport/setMobile")
    fun postSetMobile01(
        @FieldMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<SetMobileBean>>

    /**
     * 绑定手机-第二步
     * @aram code 验证码
     * @aram mobile 手机号
     * @param mobile_ticket String 是 mobile_ticket
     * @param mobile String 是 新手机号
     * @param code String 是 新手机验证码
     **/
    @FormUrlEncoded
    @POST("passport/setMobile")
    fun postSetMobile02(
        @FieldMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<String>>

    /**
     * 获取个人中心资料
     * */
    @GET("center/index")
    fun getCenterIndex(): Observable<HttpResult<UserBean>>

    /**
     * 编辑个人中心资料
     * */
    @FormUrlEncoded
    @POST("center/personal")
    fun postCenterIndex(
        @FieldMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<String>>

    /**
     * 忘记提现密码(重置提现密码)
     * @aram mobile 手机号‘
     * @aram password 密码
     **/
    @FormUrlEncoded
    @POST("account/setPasswd")
    fun postSetPayPasswd(
        @FieldMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<String>>

    /**
     * 账户首页
     * */
    @GET("account/index")
    fun getAccountIndex(): Observable<HttpResult<AccountIndexBean>>

    /**
     * 提现
     * */
    @FormUrlEncoded
    @POST("account/withdraws")
    fun postWithdraws(
        @FieldMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<String>>

    /**
     * 账户记录
     * */
    @GET("account/log")
    fun getAccountLog(
        @Query("page") page: Int
    ): Observable<HttpResult<AccountWdLogBean>>

    /**
     * 提现记录
     * */
    @GET("account/wdLog")
    fun getAccountWdLog(
        @Query("page") page: Int
    ): Observable<HttpResult<AccountWdLogBean>>

    /**
     * 获取是否已设置提现密码
     * */
    @GET("account/hasPasswd")
    fun getHasPasswd(): Observable<HttpResult<String>>

    /**
     * 注销
     * */
    @FormUrlEncoded
    @POST("passport/destruction")
    fun postCloseAccount(
        @Field("code") code: String
    ): Observable<HttpResult<String>>

    //*****************user end*****************//

    //*****************index start*****************//
    /**
     * 获取首页样式
     * */
    @GET("index/index")
    fun getIndexIndex(): Observable<HttpResult<IndexIndexBean>>

    /**
     * 获取联系客服
     * */
    @GET("index/customer")
    fun getIndexCustomer(): Observable<HttpResult<IndexCustomerBean>>

    /**
     * 首页商品
     * @aram page: Int
     **/
    @GET("goods/index")
    fun getHomeGoodsIndex(
        @Query("page") page: Int
    ): Observable<HttpResult<GoodsIndexBean>>

    //*****************index end*****************//

    //*****************goods start*****************//

    /**
     * 更多商品
     * @aram page: Int
     * @aram sort ：new-上新，comment-评论，sale-销量，price_asc-价格升序，price_desc-价格降序
     **/
    @GET("goods/index")
    fun getGoodsIndex(
        @Query("page") page: Int,
        @Query("sort") sort: String
    ): Observable<HttpResult<GoodsIndexBean>>

    /**
     * 更多商品
     * @aram page: Int
     * @param cate_id: Int[必选]查询一级类目, sub_cate_id: Int[必选]查询二级类目
     * @param store_id String 店铺id，查询该店铺下的商品
     * @param is_self_support String 自营标识，0：非自营，1：自营，查询自营商品
     * @aram sort ：new-上新，comment-评论，sale-销量，price_asc-价格升序，price_desc-价格降序
     **/
    @GET("goods/index")
    fun getGoodsIndex(
        @QueryMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<GoodsIndexBean>>

    /**
     * 更多商品
     * @aram page: Int
     * @aram sort ：new-上新，comment-评论，sale-销量，price_asc-价格升序，price_desc-价格降序
     **/
    @GET("goods/index")
    fun getSearchGoodsIndex(
        @QueryMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<GoodsIndexBean>>

    /**
     * 更多商品
     * @aram page: Int
     * @aram keyword 商品名称
     * @aram sort ：new-上新，comment-评论，sale-销量，price_asc-价格升序，price_desc-价格降序
     **/
    @GET("exchangeGoods/index")
    fun getExchangeGoodsIndex(
        @Query("page") page: Int,
        @Query("keyword") keyword: String,
        @Query("sort") sort: String
    ): Observable<HttpResult<GoodsIndexBean>>


    /**
     * 兑换商品列表
     * @aram page: Int
     * @aram sort ：new-上新，comment-评论，sale-销量，price_asc-价格升序，price_desc-价格降序
     **/
    @GET("exchangeGoods/index")
    fun getExchangeGoodsIndex(
        @Query("page") page: Int,
        @Query("sort") sort: String
    ): Observable<HttpResult<GoodsIndexBean>>


    /**
     * 这里是去请求二级分类列表数据
     * */
    @GET("category/sub")
    fun getCategorySub(@Query("cate_id") cate_id: Int): Observable<HttpResult<List<CategorySubBean>>>

    /**
     * 商品详情
     * @aram goods_id: Int
     **/
    @GET("goods/detail")
    fun getGoodsDetail(
        @Query("goods_id") goods_id: Int
    ): Observable<HttpResult<GoodsDetailsBean>>

    //*****************goods end*****************//


    //*****************store start*****************//

    /**
     * 商铺首页
     * @aram store_id: store_id 店铺id
     **/
    @GET("store/index")
    fun postStoreIndex(
        @Query("store_id") store_id: String
    ): Observable<HttpResult<StoreIndexBean>>

    /**
     * 获取店铺客服
     * @aram store_id: store_id 店铺id
     **/
    @GET("store/customer")
    fun getStoreCustomer(
        @Query("store_id") store_id: Int
    ): Observable<HttpResult<IndexCustomerBean>>

    //*****************cart start*****************//
    /**
     * 购物车
     * @aram page: Int
     **/
    @GET("cart/index")
    fun getCartIndex(
        @Query("page") page: Int
    ): Observable<HttpResult<CartIndexBean>>

    //*****************cart end*****************//

    //*****************cart start*****************//
    /**
     * 结算确认页面
     **/
    @FormUrlEncoded
    @POST("order/confirm")
    fun postOrderConfirm(
        @FieldMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<String>>

    /**
     * 结算订单
     **/
    @FormUrlEncoded
    @POST("order/index")
    fun postOrderIndex(
        @FieldMap params: @JvmSuppressWildcards Map<String, Any?>//params
    ): Observable<HttpResult<OrderIndexBean>>

    /**
     * 去支付
     **/
    @FormUrlEncoded
    @POST("order/toPayment")
    fun postOrderToPayment(
        @FieldMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<String>>

    /**
     * 去支付
     **/
    @FormUrlEncoded
    @POST("order/toPayment")
    fun postOrderToWXPayment(
        @FieldMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<VipPayMentBean>>

    /**
     * 编辑购物车
     **/
    @FormUrlEncoded
    @POST("cart/edit")
    fun postCartEdit(
        @FieldMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<String>>

    /**
     * 加入购物车
     **/
    @FormUrlEncoded
    @POST("cart/operate")
    fun postCartOperate(
        @FieldMap params: MutableMap<String, Any>//params
    ): Observable<HttpResult<String>>

    /**
     * 批量加入购物车
     * @param goods_id Int 是 商品ID
     * @param num Int 是 加入购物车数量
     **/
    @FormUrlEncoded
    @POST("cart/batchAdd")
    fun postCartBatchAdd(
        @Field("goods") goods: String
    ): Observable<HttpResult<String>>

    /**
     * 批量删除购物车商品
     * @param cart_ids String 是 以逗号为分隔符
     **/
    @FormUrlEncoded
    @POST("cart/batchDelete")
    fun postCartBatchDelete(
        @Field("cart_ids") cart_ids: String
    ): Observable<HttpResult<String>>

    /**
     * 将购物车商品批量收藏
     * @param cart_ids String 是 以逗号为分隔符
     **/
    @FormUrlEncoded
    @POST("cart/intoCollect")
    fun postCartIntoCollect(
        @Field("cart_ids") cart_ids: String
    ): Observable<HttpResult<String>>


    //*****************cart end*****************//


    //*****************colect start*****************//

    /**
     * 这里是请求我的收藏列表数据
     * */
    @GET("collect/index")
    fun getCollectIndex(
        @Query("page") page: Int
    ): Observable<HttpResult<CollectIndexBean>>

    /**
     * 添加收藏
     * @aram goods_id: goods_id 商品ID
     **/
    @FormUrlEncoded
    @POST("collect/add")
    fun postCollectAdd(
        @Field("goods_id") goods_id: String
    ): Observable<HttpResult<String>>

    /**
     * 删除收藏
     * @aram goods_id: goods_id 商品ID
     **/
    @FormUrlEncoded
    @POST("collect/delete")
    fun postCollectDelete(
        @Field("goods_id") goods_id: String
    ): Observable<HttpResult<String>>

    /**
     * 批量删除收藏
     * @aram goods_id: goods_id 商品ID
     **/
    @FormUrlEncoded
    @POST("collect/batchDelete")
    fun postCollectBatchDelete(
        @Field("goods_id") goods_id: String
    ): Observable<HttpResult<String>>

    //*****************colect end*****************//

    //*****************my store start*****************//

    /**
     * 获取入驻信息
     * */
    @GET("apply/store")
    fun getApplyStore(): Observable<HttpResult<ApplyStoreBean>>

    /**
     * 店铺商品列表
     * @param is_self_support：0.非自营   1.自营
     * */
    @GET("goods/index")
    fun getOwnStoreGoodsIndex(
        @Query("page") page: Int,
        @Query("is_self_support") is_self_support: Int
    ): Observable<HttpResult<GoodsIndexBean>>


    /**
     * 提交入驻信息
     * */
    @FormUrlEncoded
    @POST("apply/store")
    fun postApplyStore(
        @FieldMap params: MutableMap<String, Any>
    ): Observable<HttpResult<String>>

    //*****************my store end*****************//

    //*****************upload start*****************//

    /**
     * 免认证上传
     * @aram type: avatar 用户头像,teamLogo 组队队徽,evidence-比赛证明
     **/
    @GET("uploader/index")
    fun getUploadIndex(
        @Query("type") type: String
    ): Observable<HttpResult<UploadTypeBean>>

    /**
     * The caller builds the whole body, including its content type. Unlike getUploadIndex, no
     * separate type parameter is sent, so anything else the server needs must travel inside that
     * body.
     */
    @POST("uploader/index")
    fun postUploadIndex(@Body requestBody: RequestBody): Observable<HttpResult<UploadImageBean>>

    //*****************upload end*****************//

    //*****************index start*****************//

    @GET("index/notice?type=bond")
    fun getBond(): Observable<HttpResult<Bond>>


    /**
     * This shares bond/payment with postBondToAliPayment; only the declared response type differs.
     * Pick this one when the params ask for a payment whose data comes back as a VipPayMentBean
     * object.
     */
    @FormUrlEncoded
    @POST("bond/payment")
    fun postBondToWXPayment(
        @FieldMap params: @JvmSuppressWildcards Map<String, Any?>
    ): Observable<HttpResult<VipPayMentBean>>


    /**
     * This is the same endpoint as postBondToWXPayment, but here data is read as a plain String.
     * Use it only when the params select a payment whose response is a string.
     */
    @FormUrlEncoded
    @POST("bond/payment")
    fun postBondToAliPayment(
        @FieldMap params: @JvmSuppressWildcards Map<String, Any?>
    ): Observable<HttpResult<String>>


    /**
     * 检查版本
     * */
    @GET("index/version")
    fun getVersionIndex(): Observable<HttpResult<CheckVersionBean>>

    //*****************index end*****************//

    //*****************my order start*****************//

    /**
     * 我的订单
     * @param status: 状态
     * @param page: 页码
     * */
    @GET("myOrder/index")
    fun getMyOrderIndex(
        @QueryMap map: MutableMap<String, Any>
    ): Observable<HttpResult<MyOrderIndexBean>>

    /**
     * 确认收货
     * @param order_id: 订单ID
     */
    @FormUrlEncoded
    @POST("myOrder/confirm")
    fun postMyOrderConfirm(
        @Field("order_id") order_id: Int
    ): Observable<HttpResult<String>>

    /**
     *  删除订单
     *  @param order_id：订单id
     */
    @FormUrlEncoded
    @POST("myOrder/delete")
    fun postMyOrderDelete(
        @Field("order_id") order_id: Int
    ): Observable<HttpResult<String>>


    /**
     *  取消订单
     *  @param order_id String 是 order_id订单id
     *  @param reason String 是 取消原因
     *  @param content String 是 取消内容描述
     */
    @FormUrlEncoded
    @POST("myOrder/cancel")
    fun postMyOrderCancel(
        @FieldMap params: MutableMap<String, Any>
    ): Observable<HttpResult<String>>


    /**
     *  订单详情
     *  @param order_id：订单id
     */
    @GET("myOrder/detail")
    fun postMyOrderDetail(
        @Query("order_id") order_id: Int
    ): Observable<HttpResult<MyOrderDetailBean>>


    /**
     *  退款/退货退款
     *  @param order_id String 是 order_id订单id
     *  @param type String 是 退款类型，return_money-退货退款，refund-拒收退款
     *  @param content String 是 原因描述
     */
    @FormUrlEncoded
    @POST("myOrder/refund")
    fun postMyOrderRefund(
        @FieldMap params: @JvmSuppressWildcards Map<String, Any?>
    ): Observable<HttpResult<String>>

    /**
     * 退款列表
     * */
    @GET("myOrder/refundList")
    fun getMyOrderRefundList(
        @QueryMap map: MutableMap<String, Any>
    ): Observable<HttpResult<MyOrderRefundBean>>

    /**
     * 退款详情
     * */
    @GET("myOrder/refundDetail")
    fun postMyOrderRefundDetail(
        @Query("id") id: Int
    ): Observable<HttpResult<RefundDetailBean>>

    /**
     *  填写物流信息
     *  @param order_id String 是 order_id订单id
     *  @param cate String 是 物流公司
     *  @param no String 是 物流单号
     */
    @FormUrlEncoded
    @POST("myOrder/setLogistics")
    fun postMyOrderSetLogistics(
        @FieldMap params: MutableMap<String, Any>
    ): Observable<HttpResult<String>>

    //*****************my order end*****************//

    //*****************my col order start*****************//
    /**
     * 确认收货
     * @param order_id: 订单ID
     */
    @FormUrlEncoded
    @POST("myExchangeOrder/confirm")
    fun postExchangeOrderConfirm(
        @Field("order_id") order_id: Int
    ): Observable<HttpResult<String>>

    /**
     * 我的订单
     * @param status: 状态
     * @param page: 页码
     * */
    @GET("myExchangeOrder/index")
    fun getExchangeOrderIndex(
        @QueryMap map: MutableMap<String, Any>
    ): Observable<HttpResult<MyExchangeOrderBean>>


    /**
     *  删除订单
     *  @param order_id：订单id
     */
    @FormUrlEncoded
    @POST("myExchangeOrder/delete")
    fun postExchangeOrderDelete(
        @Field("order_id") order_id: Int
    ): Observable<HttpResult<String>>


    /**
     *  取消订单
     *  @param order_id String 是 order_id订单id
     *  @param reason String 是 取消原因
     *  @param content String 是 取消内容描述
     */
    @FormUrlEncoded
    @POST("myExchangeOrder/cancel")
    fun postExchangeOrderCancel(
        @FieldMap params: MutableMap<String, Any>
    ): Observable<HttpResult<String>>


    /**
     *  订单详情
     *  @param order_id：订单id
     */
    @GET("myExchangeOrder/detail")
    fun postExchangeOrderDetail(
        @Query("order_id") order_id: Int
    ): Observable<HttpResult<ExchangeOrderDetailBean>>


    /**
     *  退款/退货退款
     *  @param order_id String 是 order_id订单id
     *  @param type String 是 退款类型，return_money-退货退款，refund-拒收退款
     *  @param content String 是 原因描述
     */
    @FormUrlEncoded
    @POST("myExchangeOrder/refund")
    fun postExchangeOrderRefund(
        @FieldMap params: MutableMap<String, Any>
    ): Observable<HttpResult<String>>

    /**
     * 退款列表
     * */
    @GET("myExchangeOrder/refundList")
    fun getExchangeOrderRefundList(
        @QueryMap map: MutableMap<String, Any>
    ): Observable<HttpResult<MyOrderRefundBean>>

    /**
     * 退款详情
     * */
    @GET("myExchangeOrder/refundDetail")
    fun postExchangeOrderRefundDetail(
        @Query("id") id: Int
    ): Observable<HttpResult<RefundDetailBean>>

    /**
     *  填写物流信息
     *  @param order_id String 是 order_id订单id
     *  @param cate String 是 物流公司
     *  @param no String 是 物流单号
     */
    @FormUrlEncoded
    @POST("myExchangeOrder/setLogistics")
    fun postExchangeOrderSetLogistics(
        @FieldMap params: MutableMap<String, Any>
    ): Observable<HttpResult<String>>

    //*****************my col order end*****************//

    //*****************plant start*****************//

    /**
     * 种植页
     * */
    @GET("farm/index")
    fun postFarmIndex(): Observable<HttpResult<FarmIndexBean>>

    /**
     *苹果明细
     * */
    @GET("farm/log")
    fun getFarmLog(
        @Query("page") page: Int
    ): Observable<HttpResult<AppleDetailsBean>>

    /**
     * 转账
     * @param receiver_id String 是 收款人id
     * @param num String 是 数量
     * @param content String 否 赠送留言
     */
    @FormUrlEncoded
    @POST("farm/transfer")
    fun postFarmTransfer(
        @FieldMap params: @JvmSuppressWildcards Map<String, Any?>
    ): Observable<HttpResult<String>>

    /**
     * 给平台留言
     * @param store_id String 是 store_id地址id
     * @param realname String 是 用户名
     * @param mobile String 否 手机
     * @param address String 否 收货地址
     * @param address_details String 否 详细地址
     * @param content String 是 留言内容
     */
    @FormUrlEncoded
    @POST("leaving/post")
    fun postLeaving(
        @FieldMap params: MutableMap<String, Any>
    ): Observable<HttpResult<String>>

    /**
     *  留言列表
     *  @param page String 否 page页码
     */
    @GET("leaving/index")
    fun getLeavingIndex(
        @Query("page") page: Int
    ): Observable<HttpResult<LeavingIndexBean>>

    //*****************plant end*****************//

    //*****************address start*****************//

    /**
     *  地址列表
     */
    @GET("address/index")
    fun getAddressIndex(): Observable<HttpResult<List<AddressIndexBean>>>

    /**
     *  添加地址
     *  @param addressee：string
     *  @param mobile：int
     *  @param is_default：int
     *  @param address：string
     *  @param address_details：string
     */
    @FormUrlEncoded
    @POST("address/add")
    fun postAddressAdd(
        @FieldMap params: @JvmSuppressWildcards Map<String, Any?>
    ): Observable<HttpResult<String>>

    /**
     *  编辑地址
     *  @param addressee：string
     *  @param mobile：int
     *  @param is_default：int
     *  @param address：string
     *  @param address_details：string
     */
    @FormUrlEncoded
    @POST("address/edit")
    fun postAddressEdit(
        @FieldMap params: MutableMap<String, Any>
    ): Observable<HttpResult<String>>


    /**
     *  地址删除
     *  @param address_id：string
     */
    @FormUrlEncoded
    @POST("address/delete")
    fun postAddressDelete(
        @Field("address_id") address_id: String
    ): Observable<HttpResult<String>>


    /**
     *  地址选填为默认地址
     *  @param address_id：string
     */
    @FormUrlEncoded
    @POST("address/setDefault")
    fun postAddressDefault(
        @Field("address_id") address_id: String
    ): Observable<HttpResult<String>>
    //*****************address end*****************//

    //*****************csnter start*****************//

    /**
     * 提交反馈
     * @aram content: 内容
     **/
    @FormUrlEncoded
    @POST("feedback/post")
    fun postFeedBack(
        @Field("content") content: String
    ): Observable<HttpResult<String>>
    //*****************csnter end*****************//

    //*****************team start*****************//

    /**
     * 组队首页
     * */
    @GET("team/index")
    fun getTeamIndex(): Observable<HttpResult<TeamIndexBean>>

    /**
     * 再邀请
     * */
    @GET("team/invite")
    fun getTeamInvite(): Observable<HttpResult<InvitePicturBean>>

    /**
     * 下级团队列表
     * */
    @GET("team/sub")
    fun getTeamSub(
        @Query("page") page: Int,
        @Query("level") level: Int
    ): Observable<HttpResult<TeamSubBean>>

    /**
     * 下级团队列表
     * */
    @GET("team/sub")
    fun getTeamSubChild(
        @Query("page") page: Int,
        @Query("user_id") user_id: Int
    ): Observable<HttpResult<TeamSubBean>>
    //*****************team end*****************//


    //*****************apply start*****************//
    /**
     * 查询申请品类表单需要阅读的文章id和一级品类列表
     * */
    @FormUrlEncoded
    @POST("apply/category")
    fun postApplyCategory(
        @Field("cate_list") cate_list: String
    ): Observable<HttpResult<QualificationsBean>>

    /**
     * 提交入驻品类申请
     * */
    @FormUrlEncoded
    @POST("supplier/apply")
    fun postSupplierApply(
        @FieldMap params: MutableMap<String, Any>
    ): Observable<HttpResult<String>>

    /**
     * 申请店铺经营品类和一级品类列表
     **/
    @GET("apply/category")
    fun applyCategory(
        @Query("cate_id") cate_id: String
    ): Observable<HttpResult<MutableList<BusinessCategoryBean>>>
    //*****************apply end*****************//


    //*****************sign start*****************//

    /**
     * 每日签到
     * */
    @GET("sign/execute")
    fun postSign(): Observable<HttpResult<Any>>

    /**
     * 签到日历数据
     * @param month 需要格式化的日期，格式:YYYY-MM,例如2020-01
     * */
    @GET("sign/getData")
    fun getSignData(
        @Query("month") month: String
    ): Observable<HttpResult<ArrayList<SignBean>>>
    //*****************sign end*****************//


    //*****************luckdraw start*****************//

    /**
     * 抽奖首页
     * */
    @GET("luckdraw/index")
    fun postLuckdrawIndex(
    ): Observable<HttpResult<LuckDrawBean>>

    /**
     * 参与抽奖
     * */
    @FormUrlEncoded
    @POST("luckdraw/join")
    fun postLuckdrawJoin(
        @FieldMap params: @JvmSuppressWildcards Map<String, Any?>
    ): Observable<HttpResult<LuckDrawSuccessBean>>

    /**
     * 抽奖日志
     * */
    @GET("luckdraw/log")
    fun getLuckdrawLog(
        @Query("page") page: Int
    ): Observable<HttpResult<LuckdrawLogBean>>

    //*****************luckdraw end*****************//

    //*****************message start*****************//

    /**
     * 通知
     * */
    @GET("message/index")
    fun getMessageIndex(
        @Query("page") page: Int
    ): Observable<HttpResult<MessageIndexBean>>



    //*****************message end*****************//


    //*****************exchange start*****************//

    /**
     * 确认订单信息
     * */
    @FormUrlEncoded
    @POST("exchangeOrder/confirm")
    fun postExchangeOrderConfirm(
        @FieldMap params: MutableMap<String, Any>
    ): Observable<HttpResult<String>>

    /**
     * 兑换订单页面展示
     * */
    @FormUrlEncoded
    @POST("exchangeOrder/index")
    fun postExchangeOrderIndex(
        @FieldMap params: @JvmSuppressWildcards Map<String, Any?>
    ): Observable<HttpResult<OrderIndexBean>>

    /**
     * 兑换订单支付
     * */
    @FormUrlEncoded
    @POST("exchangeOrder/toPayment")
    fun postExchangeOrderToPayment(
        @FieldMap params: MutableMap<String, Any>
    ): Observable<HttpResult<String>>


    /**
     * 兑换商品详情
     * @aram goods_id: Int
     **/
    @GET("exchangeGoods/detail")
    fun getExchangeGoodsDetail(
        @Query("goods_id") goods_id: Int
    ): Observable<HttpResult<GoodsDetailsBean>>

    //*****************exchange end*****************//
}
