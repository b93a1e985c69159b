/*
 * Detail header for one drug, built from an inflated layout. setDrugInfo finds the child views and
 * fills them from a DrugInfo: name with alias, price or a no-price text, badges shown or hidden by
 * flag values, and a rating. The other setters write into those same views, so they need
 * setDrugInfo to have run first. The image methods pass straight through to the AsyncImageView,
 * either with given load parameters or with a local path plus a URL to download from.
 */
package cn.velmeria.health.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.manager.img.ImgLoader;
import cn.velmeria.health.view.imageloader.UrlDownloadAdapter;
import cn.velmeria.health.util.common.ColorUtil;

public class MedicinalDetailCell extends LinearLayout
{
	private View container;
	private TextView nameView;
	private TextView factoryView;
	private AsyncImageView iconView;
	private TextView priceView;
	private TextView baseMedicineView;
	private TextView insuranceView;
	private TextView otcView;
	private TextView categoryView;
	private RatingBar ratingBar;
	/**
	 * Set only by the single-argument setImgLoadParams; the two-argument form leaves it unchanged.
	 */
	private AsyncImageView.ImgLoadParams imgLoadParams;

	public MedicinalDetailCell(Context context)
	{
		super(context);
		initView(context);
	}

	public MedicinalDetailCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context)
	{
		container = LayoutInflater.from(context).inflate(R.layout.medicinal_detail_header_item, null);
		addView(container);
	}

	/**
	 * The view fields are first assigned here and are null before this call, so setCategorycode,
	 * setRefDrugCompanyName and the image setters depend on it.
	 */
	public void setDrugInfo(DrugInfo drug)
	{
		iconView = (AsyncImageView) container.findViewById(R.id.medicinal_detail_icon);
		nameView = (TextView) container.findViewById(R.id.medicinal_detail_name);
		factoryView = (TextView) container.findViewById(R.id.medicinal_detail_factory);
		priceView = (TextView) container.findViewById(R.id.medicinal_detail_price);
		baseMedicineView = (TextView) container.findViewById(R.id.medicinal_deatail_header_base_medicine_icon);
		insuranceView = (TextView) container.findViewById(R.id.medicinal_insurance);
		otcView = (TextView) container.findViewById(R.id.medicinal_otc);
		categoryView = (TextView) container.findViewById(R.id.medicinal_classification);
		ratingBar = (RatingBar) container.findViewById(R.id.item_medicine_list_ratingbar);

		// A non-empty alias is appended in parentheses, e.g. name X with alias Y shows X(Y).
		String currentDrugName = drug.getNameCN();
		if (drug.getAliasCN() != null && !"".equals(drug.getAliasCN()))
		{
			currentDrugName += ("(" + drug.getAliasCN() + ")");
		}
		nameView.setText(currentDrugName);

		// Zero or a negative price shows the no-price text instead of an amount.
		if (drug.getAvgPrice() > 0)
		{
			priceView.setText(drug.getAvgPrice() + getResources().getString(R.string.yuan));
		} else
		{
			priceView.setText(getResources().getString(R.string.search_medicine_no_price));
		}

		// Reset to hidden on every call, so a second call for a drug without the flag hides it
		// again.
		baseMedicineView.setVisibility(View.GONE);
		if (drug.getBaseMed())
		{
			baseMedicineView.setVisibility(View.VISIBLE);
		}
		// The insurance badge shows only for medCare values 1 and 2, with a background chosen per
		// value by ColorUtil.
		if (drug.getMedCare() == 1 || drug.getMedCare() == 2)
		{
			insuranceView.setVisibility(View.VISIBLE);
			insuranceView.setBackgroundResource(ColorUtil.getMedCareBg(drug.getMedCare()));
		} else
		{
			insuranceView.setVisibility(View.GONE);
		}

		int otcFlag = drug.getNewOTC();
		// Values 1, 2 and 3 show the badge: 3 takes the search_medicinal_tc label and 1 or 2 the
		// search_medicinal_otc label, each with a background chosen per value.
		if (otcFlag == 3 || otcFlag == 1 || otcFlag == 2)
		{
			otcView.setVisibility(View.VISIBLE);

			if (otcFlag == 3)
			{
				otcView.setText(HApplication.getInstance().getString(R.string.search_medicinal_tc));
			} else
			{
				otcView.setText(HApplication.getInstance().getString(R.string.search_medicinal_otc));
			}
			otcView.setBackgroundResource(ColorUtil.getOtcBg(otcFlag));
		} else
		{
			otcView.setVisibility(View.GONE);
		}
		// The cast drops the fraction, so a score of 3.7 sets progress 3.
		ratingBar.setProgress((int) drug.getScore());
	}

	public void setCategorycode(String categorycode)
	{
		categoryView.setText(categorycode);
	}

	public void setRefDrugCompanyName(String name)
	{
		factoryView.setText(name);
	}

	public void setImageBitmap(Bitmap bitmap)
	{
		iconView.setImageBitmap(bitmap);
	}

	/**
	 * Stores the parameters for getImgLoadParams and starts the load.
	 */
	public void setImgLoadParams(AsyncImageView.ImgLoadParams params)
	{
		imgLoadParams = params;
		iconView.loadImage(params);
	}

	/**
	 * The load parameters last given to setImgLoadParams(params), or null.
	 */
	public AsyncImageView.ImgLoadParams getImgLoadParams()
	{
		return imgLoadParams;
	}

	/**
	 * Shows the image kept at localPath, downloading it from url first when it is not there yet.
	 */
	public void setImgLoadParams(String localPath, final String url)
	{
		// The handler gets the target path, downloads url into it and returns the download's
		// boolean result to the loader.
		AsyncImageView.ImgLoadParams params = new AsyncImageView.ImgLoadParams(localPath);
		params.setDownloadHandler(new ImgLoader.DownloadHandler()
		{
			@Override
			public boolean handlerDownload(String path)
			{
				return new UrlDownloadAdapter(url, path).download();
			}
		});
		iconView.loadImage(params);
	}

	/**
	 * The price row leads to the places that sell the drug.
	 */
	public void setNearByStoreClickListener(View.OnClickListener listener)
	{
		// The arrow image and the price text share one listener, so either one triggers it.
		container.findViewById(R.id.medicinal_detail_price_right_img).setOnClickListener(listener);
		container.findViewById(R.id.medicinal_detail_price).setOnClickListener(listener);
	}

	public AsyncImageView getImgView()
	{
		return iconView;
	}
}
