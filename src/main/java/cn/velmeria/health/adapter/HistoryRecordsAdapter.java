/*
 * Lists past health measurements of one kind, selected by the integer type given to the
 * constructor. getView recycles rows through a RecordViewHolder and clears them. bindRecordValues
 * then casts each record to the subclass matching type and fills in value, unit, range text, a
 * colour background and a time. enableEditMode and disableEditMode toggle delete icons on every
 * row. Each icon stores its row position in its tag and shares one DeleteClickListener.
 * showDeleteDialog asks for confirmation and gives ConfirmDeleteListener the chosen position.
 */
package cn.velmeria.health.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.common.ColorUtil;

import java.util.Collection;
import java.util.LinkedList;

public class HistoryRecordsAdapter extends BaseAdapter {
    private final String TAG = HistoryRecordsAdapter.class.getSimpleName();
    LinkedList<BaseMeasureResult> records;
    Context context;
    private boolean editMode;
    /**
     * Measurement kind; every record in the list must be the subclass its case in bindRecordValues
     * casts to, or the cast fails.
     */
    int type;

    public HistoryRecordsAdapter(Context context, int type, LinkedList<BaseMeasureResult> records) {
        this.context = context;
        this.records = records;
        this.type=type;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView==null){
            // Inflated against the parent without attaching, so the row's layout parameters from
            // the XML are kept.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_record, parent, false);
            RecordViewHolder viewHolder = new RecordViewHolder();
            viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_history_record_del_iv);
            viewHolder.valueView = (TextView) convertView.findViewById(R.id.item_history_record_value_tv);
            viewHolder.unitView = (TextView) convertView.findViewById(R.id.item_history_record_unit_tv);
            viewHolder.descView = (TextView) convertView.findViewById(R.id.item_history_record_desc_tv);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.item_history_record_time_tv);
            convertView.setTag(viewHolder);
        }

        RecordViewHolder viewHolder= (RecordViewHolder) convertView.getTag();

        // Guards against a view whose tag is not set, which is then returned without binding.
        if (viewHolder != null) {
            viewHolder.deleteIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // The position travels in the icon's tag, so one listener instance can serve every
            // row.
            viewHolder.deleteIcon.setTag(position);
            // Created lazily once and reused for all rows.
            if (deleteListener == null) {
                deleteListener = new DeleteClickListener(this);
            }
            viewHolder.deleteIcon.setOnClickListener(deleteListener);

            // Clears the previous contents of a recycled row before this record is bound.
            viewHolder.valueView.setText("");
            viewHolder.unitView.setText("");
            viewHolder.descView.setText("");
            viewHolder.descView.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.timeView.setText("");

            bindRecordValues(viewHolder, type, position);
        }
        return convertView;
    }

    /**
     * 填入数据
     * @param records 收到的结果
     * @param update 是否更新，true是清掉原有的
     */
    public void addData(Collection<BaseMeasureResult> records, boolean update) {
        // A null or empty collection is ignored entirely, so even with update true the existing
        // records are kept.
        if (records!=null && records.size()>0){
            if (update){
                this.records.clear();
            }
            this.records.addAll(records);
            notifyDataSetChanged();
        }
    }


    /**
     * 删除的弹窗提示
     * @param position
     */
    final void showDeleteDialog(final int position){
        // Only the positive button acts, through ConfirmDeleteListener with the row position; the
        // cancel button has no listener and just closes the dialog.
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(R.string.comfirm_delete);
        builder.setMessage(R.string.comfirm_delete_content);
        builder.setPositiveButton(R.string.comfirm,new ConfirmDeleteListener(this,position));
        builder.setNegativeButton(R.string.cancel,null);
        builder.show();
    }

    private void bindRecordValues(RecordViewHolder viewHolder, int type, int position) {
        // The background drawable is chosen from the record's colour value whatever the type.
        int bg = ColorUtil.getBgByNum(records.get(position).getColorValue());
        String value = "";
        String unit = "";
        String desc = "";

        // Insert time in record-date form is the default; the sleep and step cases replace it with
        // millisecondToDate output.
        String time= DateUtils.formatMillisecondToRecordDate(records.get(position).getInsertDt());
        switch (type){
            case 3:{
                WeightInfo weightInfo= (WeightInfo) records.get(position);
                value=weightInfo.getWeight()+"";
                unit=context.getString(R.string.unit_weight);
                desc=weightInfo.getRangeDesc();
            }
            break;

            case 2:{
                HeightInfo heightInfo= (HeightInfo) records.get(position);
                value=heightInfo.getHeight()+"";
                unit=context.getString(R.string.unit_height);
                desc=heightInfo.getRangeDesc();
            }
            break;

            case 1:{
                BloodPressureInfo bloodPressureInfo= (BloodPressureInfo) records.get(position);
                value=bloodPressureInfo.getSysValue()+"/"+bloodPressureInfo.getDiaValue();
                unit=context.getString(R.string.unit_bloodpresure);
                desc=bloodPressureInfo.getRangeDesc();
            }
            break;

            case 5:{
                BloodSugarInfo bloodSugarInfo= (BloodSugarInfo) records.get(position);
                value=bloodSugarInfo.getSugarValue()+"";
                unit=context.getString(R.string.unit_bloodglucose);
                desc=bloodSugarInfo.getRangeDesc();
            }
            break;

            case 4:{
                HeartRateInfo heartRateInfo= (HeartRateInfo) records.get(position);
                value=heartRateInfo.getHeartRateValue()+"";
                unit=context.getString(R.string.unit_heartrate);
                desc=heartRateInfo.getRangeDesc();
            }
            break;

            case 10:{
                BMIInfo bmiInfo= (BMIInfo) records.get(position);
                value=bmiInfo.getBmiValue()+"";
                unit=context.getString(R.string.unit_bmi);
                desc=bmiInfo.getRangeDesc();
            }
            break;
            case 16:{
                BoneInfo boneInfo= (BoneInfo) records.get(position);
                value=boneInfo.getBoneValue()+"";
                unit=context.getString(R.string.unit_weight);
                desc=boneInfo.getRangeDesc();
            }
            break;
            case 7:{
                BMRInfo bmrInfo= (BMRInfo) records.get(position);
                value=bmrInfo.getBmr()+"";
                unit=context.getString(R.string.unit_calorie);
                desc=bmrInfo.getRangeDesc();
            }
            break;
            case 15:{
                FatRateInfo fatRateInfo= (FatRateInfo) records.get(position);
                value=fatRateInfo.getFatRate()+"";
                unit=context.getString(R.string.unit_percent);
                desc=fatRateInfo.getRangeDesc();
            }
            break;
            case 14:{
                MuscleRateInfo muscleRateInfo= (MuscleRateInfo) records.get(position);
                value=muscleRateInfo.getMuscleRate()+"";
                unit=context.getString(R.string.unit_percent);
                desc=muscleRateInfo.getRangeDesc();
            }
            break;
            case 17:{
                ProteinInfo proteinInfo= (ProteinInfo) records.get(position);
                // Shown as a whole percent: a stored 0.1834 becomes 18.34 and is cut to 18.
                value=(int) (proteinInfo.getProteinValue()*100)+"";
                unit=context.getString(R.string.unit_percent);
                desc=proteinInfo.getRangeDesc();
            }
            break;
            case 9:{
                VisceralFatInfo visceralFatInfo= (VisceralFatInfo) records.get(position);
                value=visceralFatInfo.getVisceralFatRate()+"";
                // No unit is set here, so the unit field stays empty for this type.
                desc=visceralFatInfo.getRangeDesc();
            }
            break;
            case 8:{
                WaterInfo waterInfo= (WaterInfo) records.get(position);
                value=waterInfo.getWaterRate()+"";
                unit=context.getString(R.string.unit_percent);
                desc=waterInfo.getRangeDesc();
            }
            break;
            case 12:{
                SleepInfo sleepInfo= (SleepInfo) records.get(position);
                time= DateUtils.millisecondToDate(records.get(position).getInsertDt());
                value=sleepInfo.getSleepTime()+"";
                unit=context.getString(R.string.unit_hour);
                desc=sleepInfo.getRangeDesc();
            }
            break;
            case 11:{
                StepCountInfo stepCountInfo= (StepCountInfo) records.get(position);
                // Step counts are dated by upload time rather than insert time.
                time= DateUtils.millisecondToDate(stepCountInfo.getUploadDt());
                value=stepCountInfo.getStepValue()+"";
                unit=context.getString(R.string.unit_step);
                desc=stepCountInfo.getRangeDesc();
            }
            break;
            // An unknown type leaves value, unit and desc empty but still sets the background and
            // time.
            default:
                break;
        }

        viewHolder.valueView.setText(value);
        viewHolder.unitView.setText(unit);
        viewHolder.descView.setText(desc);
        viewHolder.descView.setBackgroundResource(bg);
        viewHolder.timeView.setText(time);
    }

    private class RecordViewHolder {
        ImageView deleteIcon;
        TextView valueView;
        TextView unitView;
        TextView descView;
        TextView timeView;
    }

    /**
     * Shared by every delete icon; getView creates it on first use.
     */
    private View.OnClickListener deleteListener;

    public boolean isEditMode(){
        return editMode;
    }
    /**
     * Redraws the list so every row shows its delete icon.
     */
    public void enableEditMode(){
        editMode = true;
        notifyDataSetChanged();
    }

    /**
     * Redraws the list so every row hides its delete icon again.
     */
    public void disableEditMode(){
        editMode = false;
        notifyDataSetChanged();
    }
}
