/*
 * Shows a per-course points breakup in a RecyclerView. onCreateViewHolder inflates the row and
 * looks up its views once in PointsViewHolder. onBindViewHolder then fills the course name and
 * points text from the item at that position, and picks an icon by parsing the item's course
 * vehicle id.
 */
package com.telvero.ml.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.comviva.palmleaf.R;
import com.telvero.ml.pojo.pointsbreakup.PointsBreakup;
import com.telvero.ml.view.MCTextViewRegular;

import java.util.List;

public class PointsBreakupAdapter extends RecyclerView.Adapter{

	/**
	 * Kept by reference from the constructor. The Context argument there is not stored.
	 */
	private List<PointsBreakup> items;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		fillHolder((PointsViewHolder) holder,position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
		return inflateHolder(parent,viewType);
	}

	public PointsBreakupAdapter(Context applicationContext, List<PointsBreakup> bookMarksModules) {
		this.items = bookMarksModules;
	}

	public PointsViewHolder inflateHolder(ViewGroup parent, int viewType)
	{
		View itemview = LayoutInflater.from
				(parent.getContext()).inflate(R.layout.points_break_inner_item, parent, false);
		return new PointsViewHolder(itemview);
	}

	public void fillHolder(PointsViewHolder holder, int listpos)
	{
		PointsBreakup item = items.get(listpos);
		holder.courseName.setText(item.getCourseName());
		holder.points.setText(item.getPoints());

		// Icon for the course vehicle type

		holder.vehicleIcon.setImageResource(getVehicleIconRes(item.getCourseVehicleId()));

	}

	@Override
	public int getItemCount() {
		return items.size();
	}


	/**
	 * Non-static, so every holder keeps a reference to its adapter.
	 */
	class PointsViewHolder extends RecyclerView.ViewHolder{
		private MCTextViewRegular courseName;
		private MCTextViewRegular points;
		private ImageView vehicleIcon;

		PointsViewHolder(View itemView) {
			super(itemView);
			courseName	= (MCTextViewRegular) itemView.findViewById(R.id.book_marks_course_textView);
			points =  (MCTextViewRegular) itemView.findViewById(R.id.course_points);
			vehicleIcon = (ImageView) itemView.findViewById(R.id.courseIcon);
		}
	}

	/**
	 * Returns the drawable for a course vehicle id
	 *
	 * @param vehicleId course vehicle id as text
	 * @return Drawable image resource Id
	 */
	private int getVehicleIconRes(String vehicleId) {
		int res;
		// The id text must parse as an integer. Null or non-numeric text throws
		// NumberFormatException, which propagates out of onBindViewHolder.
		final int courseVehicleId = Integer.parseInt(vehicleId);
		switch (courseVehicleId) {
			case 1:
				res = R.drawable.vehicle_courseware;
				break;
			case 2:
				res = R.drawable.vehicle_asseso;
				break;
			case 3:
				res = R.drawable.vehicle_audio_video;
				break;
			case 4:
				res = R.drawable.bookcrux_copy;
				break;
			case 5:
				res = R.drawable.vehicle_snippets;
				break;
			case 6:
				res = R.drawable.vehicle_game;
				break;
			// Ids outside 1 to 6, such as 0 or 7, fall back to the courseware icon, the same one
			// used for id 1.
			default:
				res = R.drawable.vehicle_courseware;
		}
		return res;
	}

}
