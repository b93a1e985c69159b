/*
 * Builds one table row per day of a given month, showing the date, step count, distance, calories
 * and an evaluation for that day. The constructor first works out the month length, then reads the
 * current user's gender, latest height and latest weight from the database, then lists the days,
 * and finally keeps the supplied results. Each row is reset to dashes, dated, and styled by
 * weekday. It is then filled from any result whose upload date falls on that day, and distance and
 * calories are computed from steps, height, weight and gender when a result stores 0.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.db.HealthDBHelper;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.SpecialCalendarUtils;
import cn.velmeria.health.util.StepCountUtils;
import cn.velmeria.health.util.common.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StepCountTableAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    /**
     * Read once in the constructor; height and weight stay 0 when the user has no record.
     */
    private int gender;
    private float height,weight;
    private List<Map<String, Object>> dateList;
    private boolean leapYear = false;
    private int daysOfMonth = 0;
    /**
     * Expected to hold only StepCountInfo elements, since getView casts each one.
     */
    private List<BaseMeasureResult> measureResults;
    public StepCountTableAdapter(Context context, int year, int month, int displayModel, List<BaseMeasureResult> results){
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must run before createDateList because it sets daysOfMonth, which decides the list
        // length.
        getCalendar(year, month);
        loadUserMeasures();
        //get the date list
    	dateList = createDateList(year, month, daysOfMonth);
        measureResults = results;

    }

    @Override
    public int getCount() {
        return dateList.size();
    }

    @Override
    public Object getItem(int position) {
        return dateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;
        StepCountViewHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            v = convertView;
            holder = (StepCountViewHolder) convertView.getTag();
        } else {
            holder = new StepCountViewHolder();
            v = inflater.inflate(R.layout.item_stepcount_table, null);
            holder.dateText = (TextView) v.findViewById(R.id.item_stepcount_table_date_tv);
            holder.drugIcon = (ImageView) v.findViewById(R.id.item_stepcount_table_is_drug_iv);

            holder.stepCountText = (TextView) v.findViewById(R.id.item_stepcount_table_num_tv);
            holder.distanceText = (TextView) v.findViewById(R.id.item_stepcount_table_distance_tv);
            holder.calorieText = (TextView) v.findViewById(R.id.item_stepcount_table_calorie_tv);
            holder.evaluationText = (TextView) v.findViewById(R.id.item_stepcount_table_evalution_tv);
            holder.weekDivider = v.findViewById(R.id.item_stepcount_table_week_divider_view);

            v.setTag(holder);
        }

        // Rows are recycled, so every value is reset to a dash and overwritten only when a result
        // matches this day.
        holder.drugIcon.setVisibility(View.GONE);
        holder.stepCountText.setText("-");
        holder.distanceText.setText("-");
        holder.calorieText.setText("-");
        holder.evaluationText.setText("-");

        int year = Integer.valueOf(dateList.get(position).get("year").toString());
        int month = Integer.valueOf(dateList.get(position).get("month").toString());
        int day = Integer.valueOf(dateList.get(position).get("day").toString());

        // Month and day are zero-padded; month 3, day 7 gives 03-07.
        String date = String.format("%02d", month)+"-"+String.format("%02d", day);
        holder.dateText.setText(date);
        int dayWeek = SpecialCalendarUtils.judgeWeekOfMonth(year, month, day);
        // Sunday is 0, as the comments below show. The divider shows only on Sunday rows, and the
        // visibility checks skip the call when the divider is already in the right state.
        if(dayWeek == 0 && holder.weekDivider.getVisibility() == View.GONE){
            holder.weekDivider.setVisibility(View.VISIBLE);
        } else if(dayWeek != 0 && holder.weekDivider.getVisibility() == View.VISIBLE){
            holder.weekDivider.setVisibility(View.GONE);
        }

        if (dayWeek == 0) {//星期日
            holder.dateText.setBackgroundResource(R.drawable.bg_history_measure_table_sunday);
        } else if (dayWeek == 1) {//星期一
            holder.dateText.setBackgroundResource(R.drawable.bg_history_measure_table_monday);
        } else {
            holder.dateText.setBackgroundResource(R.drawable.bg_bloodsugar_table_text);
        }

        //enter the data
        if(measureResults!=null){
            // Results are scanned from last to first and the loop does not stop on a match, so
            // when several results fall on the same day, the one nearest the front of the list is
            // written last and stays shown.
            for(int i= measureResults.size()-1; i >=0; i--){
                StepCountInfo result = (StepCountInfo)measureResults.get(i);
                // Year, month and day are parsed from the dash-separated parts of the formatted
                // upload date; a non-numeric part would make parseInt throw.
                String dateS = DateUtils.millisecondToDate(result.getUploadDt());

                int y = Integer.parseInt(dateS.split("-")[0]);
                int m = Integer.parseInt(dateS.split("-")[1]);
                int d = Integer.parseInt(dateS.split("-")[2].split("\\+s")[0]);

                if(y == year && m== month && d == day){
                    holder.stepCountText.setText(""+result.getStepValue());
                    // A stored distance of 0 is treated as missing and recomputed from the step
                    // value and the user's height.
                    if(result.getDistance() == 0){
                        float calculatedDistance = StepCountUtils.getDistance(result.getStepValue(), height);
                        holder.distanceText.setText(""+calculatedDistance);
					} else {
						holder.distanceText.setText("" + result.getDistance());
					}

					// A stored calorie of 0 is likewise recomputed from steps, height, weight and
					// a coefficient chosen by gender and step count.
					if (result.getCalorie() == 0) {
						float bodyCoefficient = StepCountUtils.getCoefficient(gender, result.getStepValue());
						float calculatedCalorie = StepCountUtils.getCalorie(result.getStepValue(), height, weight, bodyCoefficient);
						holder.calorieText.setText("" + calculatedCalorie);
					} else {
						holder.calorieText.setText("" + result.getCalorie());
					}
                    holder.evaluationText.setTextColor(ColorUtil.getColorByNum(result.getColorValue()));
                    holder.evaluationText.setText(result.getRangeDesc());
                }
            }
        }

        return v;
    }


    class StepCountViewHolder{
        TextView dateText;
        ImageView drugIcon;
        TextView stepCountText;
        TextView distanceText;
        TextView calorieText;
        TextView evaluationText;
        View weekDivider;
    }

    /**
     * Public, but calling it after construction changes daysOfMonth without rebuilding dateList.
     */
    public void getCalendar(int year, int month){
        leapYear = SpecialCalendarUtils.isLeapYear(year);
        daysOfMonth = SpecialCalendarUtils.getDaysOfMonth(leapYear, month);
    }

    /**
     * Days run from 1 to daysOfMonth, each stored as a map with integer year, month and day
     * entries that getView reads back through toString.
     */
    private List<Map<String, Object>> createDateList(int year, int month, int daysOfMonth){
        List<Map<String, Object>> dateList = new ArrayList<>();
        for(int i = 1; i <= daysOfMonth; i++) {
            Map<String,Object> day = new HashMap<>();
            day.put("year", year);
            day.put("month", month);
            day.put("day", i);
            dateList.add(day);
        }

        return dateList;
    }

    //从数据库读取当前用户的测量信息（包括身高，体重）
    private void loadUserMeasures(){
       int userId = PesLoginManager.getInstance().getUid();
        HealthDBHelper dbHelper = DBManager.getInstance().getHealthDBHelper();

        // A gender value below 0 is clamped to 0 before it reaches the coefficient calculation.
        gender = Math.max(0, dbHelper.getDbBusinessCard().getBusinessCardByUserId(userId).getGender());

        HeightInfo heightInfo = dbHelper.getDbHeight().getLastHeightInfo(userId);
        if(heightInfo!=null){
            height = heightInfo.getHeight();
        }

        WeightInfo weightInfo = dbHelper.getDbWeight().getLastWeightInfo(userId);
        if(weightInfo!=null){
            weight = weightInfo.getWeight();
        }
  }
}
