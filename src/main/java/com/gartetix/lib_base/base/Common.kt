/*
 * Holds process-wide shared values in a companion object: number formats, groups of Android
 * permissions, user fields kept in preferences, a map of device and app values, and the province,
 * city and county option lists. getJsonCity parses the bundled city asset off the main thread and
 * builds two lists that line up by index with the province list. It then swaps all three into the
 * backing fields, so the public getters return empty lists until it finishes. commonHashMap stays
 * empty until setCommonHashMap has run.
 */
package com.gartetix.lib_base.base

import android.Manifest
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ResourceUtils
import com.gartetix.lib_base.bean.AreaBean
import com.gartetix.lib_base.bean.AreaBean.CitiesBean
import com.gartetix.lib_base.bean.AreaBean.CitiesBean.CountiesBean
import com.gartetix.lib_base.utils.SPUtils
import com.google.gson.reflect.TypeToken
import java.text.DecimalFormat
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class Common {
    /**
     * Members live on the companion, so there is one copy per process that every caller shares.
     */
    companion object {

        // 地图缩放
        var mapZoom = 16f

        //最多保留两位小数
        val decimalDF = DecimalFormat("#.##")

        //保留一位小数
        val decimalDF1 = DecimalFormat("0.0")

        //保留两位小数
        val decimalDF2 = DecimalFormat("0.00")

        const val AUDIO_DIR_NAME = "deviceManageAudioCache"

        /**
         * Groups overlap: the storage pair also appears in permissions and the location pair in
         * permissionsLocate, so a request that combines groups can list a permission twice.
         */
        val permissionsNecessary = arrayOf(//部分权限必要
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val deviceStats = arrayOf(//设备状态
            Manifest.permission.READ_PHONE_STATE,
        )
        val permissions = arrayOf(//摄像机
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        val record = arrayOf(//录音
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK
        )
        val permissionsCallPhone = arrayOf(//拨打电话
            Manifest.permission.CALL_PHONE,
        )
        val permissionsCallSMS = arrayOf(//发送短信
            Manifest.permission.SEND_SMS,
        )
        val permissionsContacts = arrayOf(//联系人
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
        )
        val permissionsLocate = arrayOf(//定位
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

        private const val USER_ID = "userId"
        private const val TOKEN = "token"
        private const val PHONE = "phone"

        /**
         * Each property reads and writes through an SPUtils delegate under its key string, with an
         * empty string as the default.
         */
        var userId by SPUtils(USER_ID, "")
        var token by SPUtils(TOKEN, "")
        var phone by SPUtils(PHONE, "")
        var historySearch by SPUtils("HistorySearch", "")
        var historyConvertSearch by SPUtils("HistoryConvertSearch", "")

        /**
         * Starts empty; a repeat call to setCommonHashMap overwrites the same keys instead of
         * adding new ones.
         */
        val commonHashMap = mutableMapOf<String, String>()
        fun setCommonHashMap() {
            commonHashMap["device_os"] = DeviceUtils.getSDKVersionName()
            commonHashMap["device_platform"] = "Android"
            commonHashMap["version"] = AppUtils.getAppVersionName()
            // The two debug entries are added only in a debug build, so a release build never has
            // these keys.
            if (AppUtils.isAppDebug()) {
                commonHashMap["XDEBUG_SESSION_START"] = "ECLIPSE_DBGP"
                commonHashMap["KEY"] = "YOUR_DEBUG_KEY"
            }
        }

        //获取省/市/县
        val provinceList: List<AreaBean>
            get() = provinceStore//省，直接调用这个list就行,选项一
        /**
         * polisList[p] holds the cities of provinceList[p], and countyList[p][c] holds the
         * counties of polisList[p][c].
         */
        val polisList: List<ArrayList<CitiesBean>>
            get() = polisStore//省对应的市。调用关联list,选项二 ///二级选项二级list
        val countyList: List<ArrayList<ArrayList<CountiesBean>>>
            get() = countyStore//市对应的县。调用关联list,选项三 ///二级选项的每个二级list的三级list
        /**
         * Exposed read-only through the getters above; for province p and city c, polisStore[p][c]
         * and countyStore[p][c] describe the same city. Each is replaced whole once parsed, never
         * changed while a reader holds it.
         */
        @Volatile private var provinceStore = ArrayList<AreaBean>()
        @Volatile private var polisStore = ArrayList<ArrayList<CitiesBean>>()
        @Volatile private var countyStore = ArrayList<ArrayList<ArrayList<CountiesBean>>>()

        // 获取省市区数据
        fun getJsonCity() {
            // Each call starts a new scope that nothing keeps, so two calls parse twice and the
            // last one to finish sets the lists.
            CoroutineScope(Dispatchers.IO).launch {
                val jsonStr = ResourceUtils.readAssets2String("city.json")
                val type = object : TypeToken<List<AreaBean?>?>() {}.type
                // The three lists are built here and published together at the end.
                val provinceStore =
                    GsonUtils.fromJson<ArrayList<AreaBean>>(jsonStr, type)
                // Locals shadow the companion fields, so readers keep seeing the old lists while
                // these are built.
                val polisStore = ArrayList<ArrayList<CitiesBean>>()
                val countyStore = ArrayList<ArrayList<ArrayList<CountiesBean>>>()
                val size = provinceStore.size
                if (size > 0) {
                    for (i in 0 until size) {
                        val cityList = ArrayList<CitiesBean>() //城市数组
                        val province_AreaList =
                            ArrayList<ArrayList<CountiesBean>>() //当前城市的数据，三级
                        val cityCount: Int = provinceStore[i].cities.size // 当前省的城市数
                        if (cityCount > 0) {
                            for (c in 0 until cityCount) {
                                cityList.add(provinceStore[i].cities[c])
                                val cCityList = ArrayList<CountiesBean>()
                                // A city with null or empty counties gets one default
                                // CountiesBean, so countyStore[p][c] is never empty. For example,
                                // a city with no counties still yields a list of size 1.
                                if (provinceStore[i].cities[c].counties == null ||
                                    provinceStore[i].cities[c].counties.size == 0
                                ) {
                                    cCityList.add(CountiesBean())
                                } else {
                                    cCityList.addAll(provinceStore[i].cities[c].counties)
                                }
                                province_AreaList.add(cCityList)
                            }
                        }
                        // These are added even when a province has no cities, so both lists keep
                        // one entry per province and stay aligned with provinceStore.
                        polisStore.add(cityList)
                        countyStore.add(province_AreaList)
                    }
                }
                // Each field is volatile and provinceStore is written last. A reader that reads
                // provinceList first and gets the new list will then also get the matching city
                // and county lists.
                Companion.polisStore = polisStore
                Companion.countyStore = countyStore
                Companion.provinceStore = provinceStore
            }
        }
    }
}
