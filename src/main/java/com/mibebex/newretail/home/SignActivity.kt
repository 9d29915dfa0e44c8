/*
 * Shows a monthly sign-in calendar in a seven-column grid, lets the user sign in for today and
 * moves between months. initData fixes today's month in mDate, year and month, builds the grid
 * with setListData and loads records with getData. The arrow handlers shift year and month,
 * rebuild the month string and first-day timestamp, then repeat the same two calls. getData turns
 * the returned records into dates and passes them to the adapter, and it sets isSign when today is
 * among them. The sign-in panels are shown only while the month on screen is today's month and
 * isSign is false.
 */
package com.mibebex.newretail.home

import android.os.Bundle
import android.view.View
import android.widget.Checkable
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.gartetix.lib_base.base.BaseActivity
import com.gartetix.lib_base.bean.SignBean
import com.gartetix.lib_base.net.RetrofitManager
import com.gartetix.lib_base.rx.RxSubscribe
import com.gartetix.lib_base.rx.transformer.NetTransformer
import com.gartetix.lib_base.utils.lastClickTime
import com.mibebex.newretail.R
import com.mibebex.newretail.home.adapter.SignListAdapter
import kotlinx.android.synthetic.main.activity_sign.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class SignActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_sign
    }

    var adapter = SignListAdapter()
    /**
     * Seconds since the epoch, set once in initData.
     */
    var today = 0L
    var year = 0 //year 年
    var month = 0  //month 月

    /**
     * mDate is today's month and cDate is the month on screen, both as "yyyy-MM". cTime is the
     * first of cDate in seconds, as a decimal string.
     */
    var mDate: String = ""
    var cTime: String = ""
    var cDate: String = ""
    var isSign = false
    /**
     * Reused for every month and cleared at the start of each grid build.
     */
    var mList: ArrayList<String> = arrayListOf()
    override fun initView(savedInstanceState: Bundle?) {
        rxTitle.setTitle("每日签到")
        rvList.layoutManager = GridLayoutManager(this, 7)
        rvList.adapter = adapter

        tvSign.setOnClickListener {
            // 500 毫秒内的重复点击不处理
            val currentTimeMillis = System.currentTimeMillis()
            // Clicks that come within 500 ms of the last accepted click are dropped; the time is
            // stored on the view through lastClickTime.
            if (currentTimeMillis - tvSign.lastClickTime > 500L || tvSign is Checkable) {
                tvSign.lastClickTime = currentTimeMillis
                RetrofitManager.getService().postSign()
                    .compose(NetTransformer())
                    .compose(bindUntilOnDestroyEvent())
                    .subscribe(object : RxSubscribe<Any>() {
                        override fun onSuccess(result: Any) {
                            ToastUtils.showShort("签到成功")
                            // Reloads today's month, so a successful sign-in lets getData set
                            // isSign and hide the sign-in panel.
                            getData(mDate, today.toString())
                        }

                        override fun onFail(msg: String) {
                            ToastUtils.showShort(msg)
                        }
                    })
            }
        }
        imLeft.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - imLeft.lastClickTime > 500L || imLeft is Checkable) {
                imLeft.lastClickTime = currentTimeMillis
                slStatus.visibility = View.INVISIBLE
                slSign.visibility = View.INVISIBLE
                // Wraps the year, so January 2024 goes back to December 2023.
                month--
                if (month == 0) {
                    month = 12
                    year--
                }
                cDate = "$year-${month.toString().padStart(2, '0')}"
                // mDate and cDate are zero-padded ("2024-03"), so the month is padded here to
                // detect that the current month is shown.
                if (mDate == "$year-${month.toString().padStart(2, '0')}") {
                    slStatus.visibility = View.VISIBLE
                    slSign.visibility = View.VISIBLE
                }
                // Once today is signed, the sign-in panel stays hidden on every month.
                if (isSign) {
                    slSign.visibility = View.INVISIBLE
                }
                // "-1" is read as day 1, so cTime is local midnight on the first of the month in
                // seconds. The next line multiplies by 1000 to get milliseconds for the label.
                cTime = dateToStamp("$cDate-1")
                tvDate.text = TimeUtils.millis2String(cTime.toLong() * 1000, "yyyy年MM月")
                // The adapter gets the new month before the grid is rebuilt. getData later passes
                // it the same month together with the signed dates.
                adapter.setData(cDate)
                setListData(cDate, getDays(year, month))
                getData(cDate, cTime)
            }
        }

        imRight.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - imRight.lastClickTime > 500L || imRight is Checkable) {
                imRight.lastClickTime = currentTimeMillis
                slStatus.visibility = View.INVISIBLE
                slSign.visibility = View.INVISIBLE
                month++
                if (month == 13) {
                    month = 1
                    year++
                }
                cDate = "$year-${month.toString().padStart(2, '0')}"
                if (mDate == "$year-${month.toString().padStart(2, '0')}") {
                    slStatus.visibility = View.VISIBLE
                    slSign.visibility = View.VISIBLE
                }
                if (isSign) {
                    slSign.visibility = View.INVISIBLE
                }
                cTime = dateToStamp("$cDate-1")
                tvDate.text = TimeUtils.millis2String(cTime.toLong() * 1000, "yyyy年MM月")
                adapter.setData(cDate)
                setListData(cDate, getDays(year, month))
                getData(cDate, cTime)
            }
        }
    }

    override fun initData(mBundle: Bundle?) {
        //获取当前时间戳
        today = System.currentTimeMillis() / 1000L

        // Kept unchanged so the arrow handlers can tell when the user returns to today's month.
        mDate = TimeUtils.millis2String(today.times(1000), "yyyy-MM")

        tvDate.text = TimeUtils.millis2String(today.times(1000), "yyyy年MM月")

        // For example, "2024-03" splits into 2024 and 3.
        var mDateList = mDate.split("-")
        year = mDateList[0].toInt()
        month = mDateList[1].toInt()
        setListData(mDate, getDays(year, month))
        getData(mDate, today.toString())
    }

    /**
     * The list starts with seven weekday headers, Sunday first. "0" cells then fill the gap before
     * day 1, followed by "1" to day.
     */
    fun setListData(date: String, day: Int) {
        mList.clear()
        mList.add("日")
        mList.add("一")
        mList.add("二")
        mList.add("三")
        mList.add("四")
        mList.add("五")
        mList.add("六")
        var calendar: Calendar? = null
        var sdf = SimpleDateFormat("yyyy-MM-dd");

        calendar = Calendar.getInstance()
        calendar!!.time = sdf.parse(date + "-1")
        // DAY_OF_WEEK runs from 1 for Sunday to 7. If the first is a Wednesday (4), i is 3 and
        // three "0" cells put day 1 in the fourth column.
        val i: Int = calendar!!.get(Calendar.DAY_OF_WEEK) - 1    // 星期起始1234567
        //前空几天，1234567
        if (i > 0) {
            var j =0
            while (j < i) {
                mList.add("0")
                j++
            }
        }
        var j=1
        while (j<=day){
            mList.add(j.toString())
            j++
        }

        adapter.setList(mList)
    }

    fun getData(data: String, time: String) {
        RetrofitManager.getService().getSignData(data)
            .compose(NetTransformer())
            .compose(bindUntilOnDestroyEvent())
            .subscribe(object : RxSubscribe<ArrayList<SignBean>>() {
                override fun onSuccess(result: ArrayList<SignBean>) {
                    var signDates = arrayListOf<String>()
                    result.forEach {
                        // add_time is read as seconds and turned into a local "yyyy-MM-dd" date.
                        signDates.add(TimeUtils.millis2String(it.add_time.toLong() * 1000, "yyyy-MM-dd"))
                    }
                    // This compares with the device's current date, whatever month was requested.
                    // isSign is only set, never cleared, here.
                    if (signDates.contains(TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd"))) {
                        isSign = true
                        tvSignStatus.text = "今天已签到"
                        slSign.visibility = View.GONE
                    }
                    adapter.setData(data, signDates)
                }

                override fun onFail(msg: String) {
                    ToastUtils.showShort(msg)
                }

            })

    }

    // 某年某月的天数（二月判断闰年）
    fun getDays(y: Int, m: Int): Int {
        var day = when (m) {
            1, 3, 5, 7, 8, 10, 12 -> {
                31;
            }
            2 -> {
                // Uses the Gregorian rule: 2024 and 2000 give 29, 1900 gives 28.
                if (y % 4 == 0 && y % 100 != 0 || y % 400 == 0) {
                    29
                } else {
                    28;
                }
            }
            4, 6, 9, 11 -> {
                30
            }
            else -> 0
        }
        // A month outside 1–12 gives 0, so setListData adds no day cells.
        return day;
    }


    // 按指定格式把时间转为时间戳
    @Throws(ParseException::class)
    fun dateToStamp(s: String): String {
        // Parses in the default time zone and returns whole seconds as a string. Input the pattern
        // cannot read throws ParseException.
        var res = ""
        //设置转化格式
        var simpleDateFormat =  SimpleDateFormat("yyyy-MM-dd")
        //获得时间戳
        val parseDate: Date = simpleDateFormat.parse(s)
        //转为时间戳
        res = parseDate.time.div(1000).toString()
        return res
    }
}
