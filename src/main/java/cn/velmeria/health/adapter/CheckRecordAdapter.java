/*
 * Shows check records as a flat list with one row per check project, so a record with three
 * projects fills three consecutive rows. getCount sums the project counts. For any row, getItem
 * finds the owning record and getOffset finds the project's index inside it. getView uses both to
 * pick the project and the check result at the same index, then passes the derived state and date
 * to static helpers on CheckRecordDetailUI for the text and colour. The list can be replaced or
 * appended to, and each change triggers a refresh.
 */
package cn.velmeria.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.CheckProject;
import cn.velmeria.health.entity.CheckRecordInfo;
import cn.velmeria.health.entity.CheckResult;
import cn.velmeria.health.ui.mine.inquiry.CheckRecordDetailUI;

import java.util.ArrayList;
import java.util.List;

public class CheckRecordAdapter extends BaseAdapter
{
	private Context	context;
	/**
	 * Held by reference: setCheckRecords keeps the caller's list itself, and addCheckRecords
	 * appends into that same list, so the caller's list grows too.
	 */
	List<CheckRecordInfo>	checkRecords;

	public CheckRecordAdapter(Context context)
	{
		super();
		this.context = context;
		checkRecords = new ArrayList<CheckRecordInfo>();
	}

	public void setCheckRecords(List<CheckRecordInfo> checkRecords)
	{
		this.checkRecords = checkRecords;
		notifyDataSetChanged();
	}

	public void addCheckRecords(List<CheckRecordInfo> checkRecords)
	{
		this.checkRecords.addAll(checkRecords);
		notifyDataSetChanged();
	}

	public List<CheckRecordInfo> getCheckRecords()
	{
		return checkRecords;
	}

	/**
	 * Rows are counted per project, not per record. A record with a null project list adds
	 * nothing, and a null record list gives zero rows.
	 */
	@Override
	public int getCount()
	{
		int count = 0;
		if (checkRecords != null)
		{
			for (int i = 0; i < checkRecords.size(); i++)
			{
				List<CheckProject> checkProjects = checkRecords.get(i).getCheckProjects();
				if (checkProjects != null)
				{
					count = count + checkProjects.size();
				}
			}
		}
		return count;
	}

	/**
	 * Keeps a running total of projects and returns the first record whose total exceeds position.
	 * With records of 2 and 3 projects, position 3 is not reached by the first total of 2 but is
	 * passed by the second total of 5, so the second record is returned. Positions past the end
	 * return null.
	 */
	@Override
	public Object getItem(int position)
	{
		int count = 0;
		CheckRecordInfo ret = null;
		if (checkRecords != null)
		{
			for (int i = 0; i < checkRecords.size(); i++)
			{
				List<CheckProject> checkProjects = checkRecords.get(i).getCheckProjects();
				if (checkProjects != null)
				{
					count = count + checkProjects.size();
				}
				if (count > position)
				{
					ret = checkRecords.get(i);
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * The id is the flat row position, not an identifier of the record or the project.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}
 
	/**
	 * Gives the row's index within its record's project list. With records of 2 and 3 projects,
	 * position 3 skips the first record (count becomes 2) and yields 3 - 2 = 1. Records with null
	 * project lists are skipped, and a position beyond the last row yields 0.
	 */
	public int getOffset(int position)
	{
		int count = 0;
		int offset = 0;
		for (int i = 0; i < checkRecords.size(); i++)
		{
			List<CheckProject> checkProjects = checkRecords.get(i).getCheckProjects();
			if (checkProjects != null)
			{
				if (checkProjects.size() + count > position)
				{
					offset = position - count;
					break;
				}
				else
				{
					count = count + checkProjects.size();
				}
			}
		}
		return offset;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CheckRecordViewHolder holder = null;
		if (convertView != null)
		{
			holder = (CheckRecordViewHolder) convertView.getTag();
		}
		else 
		{
			holder = new CheckRecordViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_check_record, null);
			
			holder.patientNameTv = (TextView) convertView.findViewById(R.id.check_patient_name);
			holder.recordTypeTv = (TextView) convertView.findViewById(R.id.check_record_type);
			holder.timeYmdTv = (TextView) convertView.findViewById(R.id.check_time_ymd);
			holder.timeWeekTv = (TextView) convertView.findViewById(R.id.check_time_week);
			holder.hospitalNameTv = (TextView) convertView.findViewById(R.id.check_hospital_name);
			holder.recordProjectTv = (TextView) convertView.findViewById(R.id.check_record_project);
			convertView.setTag(holder);
		}
		
		// getItem and getOffset both rescan the records from the start, so they must agree on how
		// null project lists are skipped, which they currently do.
		CheckRecordInfo item = (CheckRecordInfo) getItem(position);
		CheckProject project = item.getCheckProjects().get(getOffset(position));
		
		holder.patientNameTv.setText(item.getPatientName());
		
		String itemCheckState = item.getCheckState();
		String projectCheckState = null;
		boolean resultFileExist = false;
		// Results are paired with projects by the same index. A null or shorter result list leaves
		// the project state null and counts as having no result file.
		if (item.getCheckResults() != null && getOffset(position) < item.getCheckResults().size())
		{
			CheckResult result = item.getCheckResults().get(getOffset(position));
			if (result != null)
			{
				projectCheckState = result.getCheckState();
				if (result.getResultFileUrl() != null && !result.getResultFileUrl().isEmpty())
				{
					resultFileExist = true;
				}
			}
		}
		String projectDt = project.getCheckDt();
		
		// The state shown combines the record's state, the paired result's state, the project date
		// and whether a non-empty result file URL exists.
		int clientCheckState = CheckRecordDetailUI.getClientCheckState(itemCheckState, projectCheckState, projectDt, resultFileExist);
		
		holder.recordTypeTv.setText(CheckRecordDetailUI.getCheckState(context, clientCheckState, projectDt));
		CheckRecordDetailUI.setCheckStateTextColor(context, clientCheckState, holder.recordTypeTv);
		
		String timeYmd = CheckRecordDetailUI.getYmd(project.getCheckDt());
		holder.timeYmdTv.setText(timeYmd);
		String timeWeek = CheckRecordDetailUI.getWeekAm(project.getCheckDt());
		holder.timeWeekTv.setText(timeWeek);
		
		holder.hospitalNameTv.setText(item.getHoslName());
		holder.recordProjectTv.setText(project.getCheckName());
		
		return convertView;
	}

	private class CheckRecordViewHolder
	{
		TextView	patientNameTv, recordTypeTv, timeYmdTv, timeWeekTv, hospitalNameTv, recordProjectTv;
	}
}
