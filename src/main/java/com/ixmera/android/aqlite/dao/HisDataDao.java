/*
 * Reads and rewrites HisDataBean rows through the shared LiteOrm instance. Rows are keyed by
 * device name, a type value and an int time in seconds: windows add multiples of 24*60*60, and
 * times are compared with System.currentTimeMillis()/1000. Range queries return one device's rows
 * of one type in a half-open window starting at a day stamp, in ascending time. The getLastTime*
 * methods treat rows ordered by time as a chain in which each row covers getLength() minutes, find
 * where the unbroken run stops, and return either a time or the status codes -1 (and -2 in
 * getLastTimeNew). Updates delete matching rows first and then save.
 */
package com.ixmera.android.aqlite.dao;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.ixmera.android.aqlite.InitSDKAndModule;
import com.ixmera.android.aqlite.bean.db.HisDataBean;
import com.ixmera.android.aqlite.util.DateUtil;
import com.ixmera.android.aqlite.util.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class HisDataDao extends BaseDaoBean {

    private static final String TAG = HisDataDao.class.getSimpleName();
    /**
     * Created on first getInstance call and reused afterwards; the constructor is private, so
     * getInstance is the only way to obtain it.
     */
    private static HisDataDao hisDataDao = null;
    /**
     * Copied from InitSDKAndModule.liteOrm when the instance is built, so that static must already
     * be set before the first getInstance call, and a later reassignment is not seen here.
     */
    private final LiteOrm liteOrm = InitSDKAndModule.liteOrm;

    /**
     * Double-checked creation under the class lock, so the first calls build one instance between
     * them.
     */
    public static HisDataDao getInstance() {
        if (hisDataDao == null) {
            synchronized (HisDataDao.class) {
                if (hisDataDao == null) {
                    hisDataDao = new HisDataDao();
                }
            }
        }
        return hisDataDao;
    }

    private HisDataDao() {
    }

    @Override
    public <T> List<T> getQueryAll(Class<T> clazz) {
        return liteOrm.query(clazz);
    }

    @Override
    public <T> void insertAll(List<T> list) {
        // list.size() is read for logging before saving, so a null list fails here.
        Logger.d(TAG, "list " + list.size());
        liteOrm.save(list);
    }

    public <T> long insert(T obj) {
        return liteOrm.save(obj);
    }

    @Override
    public <T> void delete(Class<T> clazz) {
        // Removes every row of the given class, across all devices and types.
        liteOrm.delete(clazz);
    }


    /**
     * 某一天
     *
     * @param date
     * @param deviceName
     * @return
     */
    public List<HisDataBean> getList(Date date, String deviceName, int tempSport) {
        int zone = TimeZone.getDefault().getRawOffset() / 1000;
        // Day stamp used as the lower bound of the window; the query below compares it with the
        // time column in seconds.
        int timestamp = DateUtil.date2DayStartstamp(date);
        Logger.d(TAG, "date " + date.getTime() + " getList timestamp " + timestamp + "  deviceID " + deviceName);

        // greaterThan(timestamp - 1) on integer times makes timestamp inclusive, and
        // lessThan(timestamp + 86400) excludes the next day's start, so the window is [timestamp,
        // timestamp + 86400) for one device and one type.
        QueryBuilder<HisDataBean> queryBuilder = new QueryBuilder<>(HisDataBean.class)
                .whereGreaterThan("time", timestamp - 1).whereAppendAnd()
                .whereEquals("device_name", deviceName).whereAppendAnd()
                .whereEquals("type", tempSport).whereAppendAnd().whereLessThan("time", timestamp + 24 * 60 * 60)//不包括结束时间
                .orderBy("time");
        List<HisDataBean> list = liteOrm.query(queryBuilder);
        return list;
    }


    /**
     * 周
     *
     * @param date
     * @param deviceName
     * @return
     */
    public List<HisDataBean> getWeekList(Date date, String deviceName, int tempSport) {
        int zone = TimeZone.getDefault().getRawOffset() / 1000;
        int timestamp = DateUtil.date2DayStartstamp(date);

        Logger.d(TAG, "date " + date.getTime() + " getWeekList timestamp " + timestamp + "  deviceID " + deviceName);

        // Same as getList, but the end is seven days on: timestamp + 7*86400 = timestamp + 604800,
        // counted from the day of date itself.
        QueryBuilder<HisDataBean> queryBuilder = new QueryBuilder<>(HisDataBean.class)
                .whereGreaterThan("time", timestamp - 1).whereAppendAnd()
                .whereEquals("device_name", deviceName).whereAppendAnd()
                .whereEquals("type", tempSport).whereAppendAnd().whereLessThan("time", timestamp + 7 * 24 * 60 * 60)//不包括结束时间
                .orderBy("time");
        List<HisDataBean> list = liteOrm.query(queryBuilder);

        return list;
    }

    /**
     * 月
     *
     * @param date
     * @param deviceName
     * @return
     */
    public List<HisDataBean> getMonthList(Date date, String deviceName, int tempSport) {
        // Setting day 1 and then rolling DAY_OF_MONTH by -1 wraps within the same month to its
        // last day, because roll never changes larger fields; maxDayOfMonth is therefore the
        // month's length, e.g. 30 for a 30-day month.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(date.getTime());
        calendar1.set(Calendar.DAY_OF_MONTH, 1);
        calendar1.roll(Calendar.DAY_OF_MONTH, -1);
        int maxDayOfMonth = calendar1.get(Calendar.DAY_OF_MONTH);

        int zone = TimeZone.getDefault().getRawOffset() / 1000;
        int timestamp = DateUtil.date2DayStartstamp(date);

        Logger.d(TAG, "date " + date.getTime() + " getMonthList timestamp " + timestamp + "  deviceID " + deviceName);

        // The window starts at the day of date and spans maxDayOfMonth days, e.g. 30 days gives
        // timestamp + 30*86400 = timestamp + 2592000.
        QueryBuilder<HisDataBean> queryBuilder = new QueryBuilder<>(HisDataBean.class)
                .whereGreaterThan("time", timestamp - 1).whereAppendAnd()
                .whereEquals("device_name", deviceName).whereAppendAnd()
                .whereEquals("type", tempSport).whereAppendAnd().whereLessThan("time", timestamp + maxDayOfMonth * 24 * 60 * 60)//不包括结束时间
                .orderBy("time");
        List<HisDataBean> list = liteOrm.query(queryBuilder);
        return list;
    }


    /**
     * Exact match on device, type and time; returns the first row LiteOrm gives back, or null when
     * none match.
     */
    public HisDataBean getByTime(String deviceName, int tempSport, int time) {
        QueryBuilder<HisDataBean> queryBuilder = new QueryBuilder<>(HisDataBean.class)
                .whereEquals("device_name", deviceName).whereAppendAnd()
                .whereEquals("type", tempSport).whereAppendAnd()
                .whereEquals("time", time);
        List<HisDataBean> list = liteOrm.query(queryBuilder);
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else return null;
    }


    /**
     * Every row for one device and type, oldest first.
     */
    public List<HisDataBean> getListByDevice(String deviceName, int tempSportType) {
        Logger.d(TAG, "  deviceName " + deviceName);
        QueryBuilder<HisDataBean> queryBuilder = new QueryBuilder<>(HisDataBean.class)
                .whereEquals("device_name", deviceName)
                .whereAppendAnd().whereEquals("type", tempSportType).orderBy("time");
        List<HisDataBean> list = liteOrm.query(queryBuilder);
        return list;
    }

    /**
     * Follows the chain from starTime: a row at time t with length L is continued by a row at t +
     * L*60. Returns the start time of the last row in that unbroken run, or starTime unchanged
     * when no row starts exactly at starTime.
     */
    public int getLastTime(String deviceName, int tempSport, int starTime) {
        Logger.d(TAG, "getLastTime " + deviceName + " type = " + tempSport + " startTime = " + starTime);
        QueryBuilder<HisDataBean> queryBuilder = new QueryBuilder<>(HisDataBean.class)
                .whereEquals("device_name", deviceName)
                .whereAppendAnd().whereEquals("type", tempSport).whereAppendAnd().whereGreaterThan("time", starTime - 1).orderBy("time");
        List<HisDataBean> list = liteOrm.query(queryBuilder);
        Logger.d(TAG, "list.size() = " + list.size());
        if (list != null && list.size() > 0) {
            Logger.d(TAG, "list.get(0).getTime() = " + list.get(0).getTime());
            if (starTime == list.get(0).getTime()) {
                Logger.d(TAG, "startTime == list.get(0).getTime()");
                int j = 0;
                // Example: starTime 1000 with rows at 1000 (length 5), 1300 (length 2) and 1500.
                // 1000 + 300 matches 1300, but 1300 + 120 = 1420 does not match 1500, so j stays 1
                // and 1300 is returned.
                for (int i = 0; i < list.size(); i++) {
                    HisDataBean bean = list.get(i);
                    if (starTime == bean.getTime()) {
                        starTime += bean.getLength() * 60;
                        j = i;
                    } else {
                        break;
                    }
                }
                // Returns the start of the last chained row, not its end.
                return list.get(j).getTime();
            }
        }
        return starTime;

    }


    //获取要上报的临时数据最后一条数据
    public int getLastTimeToday(String deviceName, int tempSport, int startTime, int currentDayTime, int toDayZeroTime) {

        // Returns a time to resume from, or -1. It first looks back at most 18000 seconds before
        // currentDayTime for a row, then walks rows up to currentDayTime + 86400 as an unbroken
        // chain.
        Logger.d(TAG, "  getLastTimeToday " + deviceName + " startTime = " + startTime);
        // Index of the last row in the unbroken run found below.
        int j = 0;
        //18000是指往前推5个小时，免得前一天晚上没数据，直接从第二天的0点开始
        int yesStartTime = Math.max(startTime, currentDayTime - 18000);
        // End of the day window; the chain reaching it ends the method with -1.
        int todayEndTime = currentDayTime + 24 * 60 * 60;
        Logger.d(TAG, "  getLastTimeToday start = " + yesStartTime + " dayTime = " + currentDayTime);
        //先查上一天
        if (yesStartTime < currentDayTime) {
            // Runs only when startTime is before currentDayTime, and fetches the latest row with
            // time in [currentDayTime - 18000, currentDayTime]. Example: with currentDayTime D and
            // startTime D - 3600, yesStartTime starts as D - 3600, and a row at D - 600 moves it
            // to D - 600.
            QueryBuilder<HisDataBean> queryBuilder = new QueryBuilder<>(HisDataBean.class)
                    .whereEquals("device_name", deviceName).whereAppendAnd()
                    .whereEquals("type", tempSport).whereAppendAnd()
                    .whereGreaterThan("time", currentDayTime - 18000 - 1).whereAppendAnd()
                    .whereLessThan("time", currentDayTime + 1).appendOrderDescBy("time").limit(0, 1);

            List<HisDataBean> yesList = liteOrm.query(queryBuilder);

            if (yesList != null && yesList.size() > 0) {
                yesStartTime = yesList.get(0).getTime();
                Logger.d(TAG, "  getLastTimeToday yesList.get(0) = " + yesList.get(0).toString());
            } else {
                // No row lies in the look-back, so currentDayTime is returned without scanning the
                // day's rows.
                Logger.d(TAG, "------111111------");
                //返回0点的时间
                return currentDayTime;
            }
        }
        //再查下一天
        long timeRange = 0;
        // timeRange is 0, so this only requires startTime to be in the past; a future startTime
        // falls through to -1 at the end.
        if (System.currentTimeMillis() / 1000 - startTime - timeRange > 0) {
            // The lower bound is on reallyTime and the upper bound, todayEndTime inclusive, is on
            // time; ordering is by time, and the walk below uses only time and length.
            QueryBuilder<HisDataBean> queryBuilder = new QueryBuilder<>(HisDataBean.class)
                    .whereEquals("device_name", deviceName).whereAppendAnd()
                    .whereEquals("type", tempSport).whereAppendAnd()
                    .whereGreaterThan("reallyTime", yesStartTime - 1).whereAppendAnd()
                    .whereLessThan("time", todayEndTime + 1).orderBy("time");
            List<HisDataBean> list = liteOrm.query(queryBuilder);

            if (list != null && list.size() > 0) {
                Logger.d(TAG, "getLastTimeToday startTime = " + startTime + " list.get(0).getTime() = " + list.get(0).getTime() + " list.get(list.size()-1).getTime() = " + list.get(list.size() - 1).getTime());
                // Same chain walk as getLastTime, but seeded from the first row's own time, so
                // index 0 always matches and j ends on the last row of the unbroken run.
                int startTime2 = list.get(0).getTime();
                for (int i = 0; i < list.size(); i++) {
                    HisDataBean bean = list.get(i);
                    if (startTime2 == bean.getTime()) {
                        startTime2 += bean.getLength() * 60;
                        j = i;
                    } else {
                        break;
                    }
                }
                Logger.d(TAG, "getLastTimeToday list.size() = " + list.size() + " j = " + j + list.get(j).toString());
                // Resets startTime2 from the run's end back to row j's start for the checks below.
                startTime2 = list.get(j).getTime();
                HisDataBean lastBean = list.get(list.size() - 1);
                Logger.d(TAG, "getLastTimeToday startTime = " + startTime2 + " lastBean.getTime() = " + lastBean.getTime() + " lastBean.getLength() = " + lastBean.getLength() + " end = " + todayEndTime);
                // Gives -1 when the run reaches the last fetched row and that row's end, time +
                // length*60, is at or past todayEndTime.
                if (startTime2 == lastBean.getTime() && lastBean.getTime() + lastBean.getLength() * 60 >= todayEndTime) {
                    Logger.d(TAG, "------222222------");
                    return -1;
                } else {
                    Logger.d(TAG, "getLastTimeToday startTime = " + startTime2 + " System.currentTimeMillis()/1000 = " + System.currentTimeMillis() / 1000);
                    // When the current second is past the end of row j, the result is row j's
                    // reallyTime, raised to currentDayTime if it is earlier. Otherwise the run's
                    // end is still ahead and -1 follows.
                    if (System.currentTimeMillis() / 1000 - startTime2 - list.get(j).getLength() * 60 > 0) {
                        startTime2 = list.get(j).getReallyTime();
                        Logger.d(TAG, "--------AAAAAAAAAAAA-------------");
                        Logger.d(TAG, "------333333------");
                        return Math.max(startTime2, currentDayTime);
                    }
                }
                Logger.d(TAG, "------444444------");
                return -1;
            } else {
                Logger.d(TAG, "------555555------");
                // No rows from yesStartTime onward, so the method resumes at the look-back row's
                // time (or startTime), but never before currentDayTime.
                return Math.max(yesStartTime, currentDayTime);
            }
        }
        Logger.d(TAG, "------666666------");
        return -1;
    }


    /**
     * Works like getLastTimeToday, with three differences: the look-back query always runs, the
     * window ends at currentDayTime + timeRange, and toDayZeroTime acts as a minimum age in
     * seconds that both startTime and the end of the run must exceed. Returns -2 when no row of
     * this device and type has time at or before currentDayTime.
     */
    public int getLastTimeNew(String deviceName, int tempSport, int startTime, int currentDayTime, int toDayZeroTime, int timeRange) {

        Logger.d(TAG, "  getLastTimeNew " + deviceName + " startTime = " + startTime + " timeSpan = " + timeRange);
        int j = 0;
        //18000是指往前推5个小时，免得前一天晚上没数据，直接从第二天的0点开始
        int yesStartTime = Math.max(startTime, currentDayTime - 18000);
        // The caller sets the window length; timeRange 86400 gives the same end as
        // getLastTimeToday.
        int todayEndTime = currentDayTime + timeRange;
        Logger.d(TAG, "  getLastTimeNew start = " + yesStartTime + " dayTime = " + currentDayTime + " type = " + tempSport);
        //先查上一天
        QueryBuilder<HisDataBean> queryBuilder = new QueryBuilder<>(HisDataBean.class)
                .whereEquals("device_name", deviceName).whereAppendAnd()
                .whereEquals("type", tempSport).whereAppendAnd()
                .whereGreaterThan("time", currentDayTime - 18000 - 1).whereAppendAnd()
                .whereLessThan("time", currentDayTime + 1).appendOrderDescBy("time").limit(0, 1);

        // Holds at most one row, the latest with time in [currentDayTime - 18000, currentDayTime].
        List<HisDataBean> yesList = liteOrm.query(queryBuilder);

        if (yesList != null && yesList.size() > 0) {
            //如果上一天下午有数据
            yesStartTime = yesList.get(0).getTime();
            Logger.d(TAG, "  getLastTimeToday yesList.get(0) = " + yesList.get(0).toString());
            //再查下一天
            long timeRange1 = toDayZeroTime;
            Logger.d(TAG, "  getLastTimeNew startTime = " + startTime + " time = " + toDayZeroTime);
            // The day's rows are scanned only when now - startTime is more than toDayZeroTime
            // seconds; otherwise the method returns -1 below.
            if (System.currentTimeMillis() / 1000 - startTime > timeRange1) {
                Logger.d(TAG, "  getLastTimeNew start = " + yesStartTime + " end = " + todayEndTime + " type = " + tempSport);
                QueryBuilder<HisDataBean> queryBuilder1 = new QueryBuilder<>(HisDataBean.class)
                        .whereEquals("device_name", deviceName).whereAppendAnd()
                        .whereEquals("type", tempSport).whereAppendAnd()
                        .whereGreaterThan("reallyTime", yesStartTime - 1).whereAppendAnd()
                        .whereLessThan("time", todayEndTime + 1).orderBy("time");
                List<HisDataBean> list = liteOrm.query(queryBuilder1);

                if (list != null && list.size() > 0) {
                    Logger.d(TAG, "  getLastTimeNew startTime = " + startTime + " list.get(0).getTime() = " + list.get(0).getTime() + " list.get(list.size()-1).getTime() = " + list.get(list.size() - 1).getTime());
                    int startTime2 = list.get(0).getTime();
                    for (int i = 0; i < list.size(); i++) {
                        HisDataBean bean = list.get(i);
                        if (startTime2 == bean.getTime()) {
                            startTime2 += bean.getLength() * 60;
                            j = i;
                        } else {
                            break;
                        }
                    }
                    Logger.d(TAG, " getLastTimeNew list.size() = " + list.size() + " j = " + j + "  " + list.get(j).toString());
                    // Resets startTime2 to row j's start before the end-of-window check.
                    startTime2 = list.get(j).getTime();
                    HisDataBean lastBean = list.get(list.size() - 1);
                    Logger.d(TAG, "  getLastTimeNew startTime = " + startTime2 + " lastBean.getTime() = " + lastBean.getTime() + " lastBean.getLength() = " + lastBean.getLength() + " end = " + todayEndTime);
                    if (startTime2 == lastBean.getTime() && lastBean.getTime() + lastBean.getLength() * 60 >= todayEndTime) {
                        return -1;
                    } else {
                        Logger.d(TAG, "  getLastTimeNew startTime = " + startTime2 + " System.currentTimeMillis()/1000 = " + System.currentTimeMillis() / 1000 + " time = " + toDayZeroTime);
                        // The run's end must be more than toDayZeroTime seconds old. For example,
                        // with toDayZeroTime 600, a run that ended 300 seconds ago still yields
                        // -1.
                        if (System.currentTimeMillis() / 1000 - startTime2 - list.get(j).getLength() * 60 > timeRange1) {
                            startTime2 = list.get(j).getReallyTime();
                            Logger.d(TAG, "--------AAAAAAAAAAAA-------------");
                            return Math.max(startTime2, currentDayTime);
                        }
                    }
                    return -1;
                } else {
                    // No rows from the look-back time onward, so the method resumes at that row's
                    // time, but never before currentDayTime.
                    return Math.max(yesStartTime, currentDayTime);
                }
            }
            return -1;
        } else {
            //如果上一天没数据，就看上一个历史点，
            QueryBuilder<HisDataBean> queryBuilder1 = new QueryBuilder<>(HisDataBean.class)
                    .whereEquals("device_name", deviceName).whereAppendAnd()
                    .whereEquals("type", tempSport).whereAppendAnd()
                    .whereLessThan("time", currentDayTime - 18000 + 1)
                    .appendOrderDescBy("time").limit(0, 1);
            // Reached when the look-back window is empty; this checks for any row with time at or
            // before currentDayTime - 18000. If one exists, the result is yesStartTime, still
            // max(startTime, currentDayTime - 18000); otherwise the result is -2.
            List<HisDataBean> yesList1 = liteOrm.query(queryBuilder1);
            if (yesList1 != null && yesList1.size() > 0) {
                //断点
                return yesStartTime;
            } else {
                //新的
                return -2;
            }
        }
    }


    /**
     * Variant without the look-back: the scan starts at lastTime on reallyTime and ends at
     * currentDayTime + timeRange inclusive on time. It returns row j's reallyTime as stored,
     * lastTime when nothing matches, or -1, which includes the case where now - lastTime is not
     * above toDayZeroTime.
     */
    public int getLastTimeFrom(String deviceName, int tempSport, int currentDayTime, int lastTime, int toDayZeroTime, int timeRange) {


        Logger.d(TAG, "getLastTimeFrom " + deviceName + " dateTime = " + currentDayTime + " bindTime = " + lastTime + " timeSpan = " + timeRange);
        int j = 0;
        int yesStartTime = lastTime;
        int todayEndTime = currentDayTime + timeRange;
        //再查下一天
        long timeRange1 = toDayZeroTime;
        if (System.currentTimeMillis() / 1000 - lastTime > timeRange1) {
            Logger.d(TAG, "getLastTimeFrom start = " + yesStartTime + " end = " + todayEndTime + " type = " + tempSport);
            QueryBuilder<HisDataBean> queryBuilder1 = new QueryBuilder<>(HisDataBean.class)
                    .whereEquals("device_name", deviceName).whereAppendAnd()
                    .whereEquals("type", tempSport).whereAppendAnd()
                    .whereGreaterThan("reallyTime", yesStartTime - 1).whereAppendAnd()
                    .whereLessThan("time", todayEndTime + 1).orderBy("time");
            List<HisDataBean> list = liteOrm.query(queryBuilder1);
            if (list != null && list.size() > 0) {
                Logger.d(TAG, "getLastTimeNew startTime = " + lastTime + " list.get(0).getTime() = " + list.get(0).getTime() + " list.get(list.size()-1).getTime() = " + list.get(list.size() - 1).getTime());
                int startTime2 = list.get(0).getTime();
                for (int i = 0; i < list.size(); i++) {
                    HisDataBean bean = list.get(i);
                    if (startTime2 == bean.getTime()) {
                        startTime2 += bean.getLength() * 60;
                        j = i;
                    } else {
                        break;
                    }
                }
                Logger.d(TAG, "getLastTimeNew list.size() = " + list.size() + " j = " + j + list.get(j).toString());
                // Uses the same run walk and end-of-window test as getLastTimeNew.
                startTime2 = list.get(j).getTime();
                HisDataBean lastBean = list.get(list.size() - 1);
                Logger.d(TAG, "getLastTimeNew startTime = " + startTime2 + " lastBean.getTime() = " + lastBean.getTime() + " lastBean.getLength() = " + lastBean.getLength() + " end = " + todayEndTime);
                if (startTime2 == lastBean.getTime() && lastBean.getTime() + lastBean.getLength() * 60 >= todayEndTime) {
                    return -1;
                } else {
                    Logger.d(TAG, "getLastTimeNew startTime = " + startTime2 + " System.currentTimeMillis()/1000 = " + System.currentTimeMillis() / 1000 + " time = " + toDayZeroTime);
                    if (System.currentTimeMillis() / 1000 - startTime2 - list.get(j).getLength() * 60 > timeRange1) {
                        startTime2 = list.get(j).getReallyTime();
                        Logger.d(TAG, "------------AAAAAAAAAAA--------------");
                        // Unlike the other two variants, this result is not raised to
                        // currentDayTime.
                        return startTime2;
                    }
                }
                return -1;
            } else {
                // Nothing from lastTime onward, so lastTime comes back unchanged.
                return lastTime;
            }
        }
        return -1;

    }


    /**
     * 修改时间跟长度
     *
     * @param bean
     */
    public void update(HisDataBean bean) {
        // Removes every row with the bean's device_name and current time, whatever its type, and
        // then saves the bean. A row still stored under an earlier time is not touched.
        liteOrm.delete(WhereBuilder.create(HisDataBean.class)
                .andEquals("device_name", bean.getDeviceName())
                .andEquals("time", bean.getTime())
        );
        liteOrm.save(bean);

    }

    /**
     * 修改时间跟长度
     *
     * @param list
     */
    public void updateList(List<HisDataBean> list) {
        Logger.i(TAG, "updateList");
        // get(0) throws IndexOutOfBoundsException on an empty list before anything is deleted.
        Logger.i(TAG, "first " + list.get(0).toString());
        Logger.i(TAG, "last  " + list.get(list.size() - 1).toString());
        // Expects a list ordered by time that shares the first element's device and type. Example:
        // first.time 1000 and last.time 2000 with length 3 give an end of 2180, so rows with time
        // 1000 through 2178 are deleted before the list is saved.
        liteOrm.delete(WhereBuilder.create(HisDataBean.class)
                .andEquals("device_name", list.get(0).getDeviceName())
                .andEquals("type", list.get(0).getType()).and()
                .greaterThan("time", list.get(0).getTime() - 1).and().lessThan("time", list.get(list.size() - 1).getTime() + list.get(list.size() - 1).getLength() * 60 - 1)
        );
        liteOrm.save(list);

    }

    /**
     * 获取开始天日期
     * @param deviceName
     * @return
     */
    public int getStartTime(String deviceName) {
        // Earliest time among the device's rows with type 0, or 0 when there are none.
        QueryBuilder<HisDataBean> queryBuilder = new QueryBuilder<>(HisDataBean.class)
                .whereEquals("device_name", deviceName)
                .whereAppendAnd().whereEquals("type", 0).orderBy("time").limit(0, 1);
        List<HisDataBean> list = liteOrm.query(queryBuilder);
        if (list != null && list.size() > 0) {
            return list.get(0).getTime();
        } else {
            return 0;
        }
    }
}
