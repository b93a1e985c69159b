/*
 * Shows one drug's details and where it is sold. Two list headers hold the drug summary and a row
 * of selectable standard chips; the rows beneath are the sale points returned by DrugsManager for
 * the drug's id. Data comes from the DrugInfo and DrugInstructionInfo passed in the intent, bound
 * once in onCreate, and the price callback then fills the adapter.
 */
package cn.velmeria.health.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.MedicamentariusAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.LineBreakLayout;
import cn.velmeria.health.customView.listView.PullRefreshView;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.health.entity.MedicamentariusBase;
import cn.velmeria.health.entity.OnlineMedicamentariusInfo;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.drugs.DrugsManager;
import cn.velmeria.health.util.common.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MedicineSalePointsUI extends BaseActivity implements DrugsManager.OnGetDrugPriceCallback
{
	private final String logTag = MedicineSalePointsUI.class.getSimpleName();

	private LayoutInflater inflater;

	public static final String EXTRA_KEY_MEDICINE_INFO = "cn.velmeria.health.ui.extra_key_medicine_info" ;
	public static final String EXTRA_KEY_MEDICINE_INSTRUCTION_INFO = "cn.velmeria.health.ui.extra_key_medicine_instruction_info" ;

	private HActionBar actionBar;
	private PullRefreshView listView;

	private ArrayList<MedicamentariusBase> medicamentariusBases;
	private MedicamentariusAdapter adapter;

	private DrugInstructionInfo instructionInfo;
	private DrugInfo drugInfo;

	private TextView nameView;
	private TextView factoryView;
	private AsyncImageView iconView;
	private TextView baseMedicineIconView;
	private TextView insuranceView;
	private TextView otcView;
	private TextView classificationView;
	private RatingBar ratingBar;
	private ImageView priceRightImg;
	
	TextView priceView;

	private LineBreakLayout standardContainer;
	/**
	 * Chip views keyed by their index in the standards list.
	 */
	Map<Integer,TextView> standardViews;
	ArrayList<OnlineMedicamentariusInfo> onlineInfos;

	/**
	 * The order matters: the intent is read before initViews, which uses the drug's name as the
	 * title. Both headers are added before the adapter is attached, so they sit above the
	 * sale-point rows in the order added. The price request runs last, once the adapter exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_medicine_sale_points);

		readIntent();
		initViews();
		addDetailHeader();
		addStandardHeader();
		initAdapter();
		bindDrugInfo();
		bindInstructionInfo();
		
		DrugsManager.getInstance().getDrugPrice(drugInfo.getId(), this);
	}

	private void readIntent()
	{
		inflater = getLayoutInflater();

		instructionInfo = (DrugInstructionInfo) getIntent().getSerializableExtra(EXTRA_KEY_MEDICINE_INSTRUCTION_INFO);
		drugInfo = (DrugInfo) getIntent().getSerializableExtra(EXTRA_KEY_MEDICINE_INFO);
	}

	private void initViews()
	{
		actionBar = (HActionBar) findViewById(R.id.activity_medicine_sale_points_actionbar);
		listView = (PullRefreshView) findViewById(R.id.activity_medicine_sale_points_list);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		actionBar.setTitleText(drugInfo.getNameCN());
	}

	private void addDetailHeader()
	{
		View headerView = inflater.inflate(R.layout.medicinal_detail_header_item, null);
		nameView = (TextView) headerView.findViewById(R.id.medicinal_detail_name);
		factoryView = (TextView) headerView.findViewById(R.id.medicinal_detail_factory);
		iconView = (AsyncImageView) headerView.findViewById(R.id.medicinal_detail_icon);
		priceView = (TextView) headerView.findViewById(R.id.medicinal_detail_price);
		baseMedicineIconView = (TextView) headerView.findViewById(R.id.medicinal_deatail_header_base_medicine_icon);
		insuranceView = (TextView) headerView.findViewById(R.id.medicinal_insurance);
		otcView = (TextView) headerView.findViewById(R.id.medicinal_otc);
		classificationView = (TextView) headerView.findViewById(R.id.medicinal_classification);
		ratingBar = (RatingBar)headerView.findViewById(R.id.item_medicine_list_ratingbar);
		priceRightImg = (ImageView)headerView.findViewById(R.id.medicinal_detail_price_right_img);
		priceRightImg.setVisibility(View.GONE);
		listView.addHeaderView(headerView);
	}
	
	private void addStandardHeader()
	{
		View headerView = inflater.inflate(R.layout.layout_medicine_standard_header, null);
		standardContainer = (LineBreakLayout) headerView.findViewById(R.id.layout_medicine_standard_header_standard_contener);
		listView.addHeaderView(headerView);
	}

	private void initAdapter()
	{
		medicamentariusBases = new ArrayList<MedicamentariusBase>();
		adapter = new MedicamentariusAdapter(this, medicamentariusBases);
		listView.setAdapter(adapter);
	}

	/**
	 * Each badge is hidden unless its code matches, so a drug with no flags shows only name,
	 * factory, price and rating.
	 */
	private void bindDrugInfo()
	{
		if (drugInfo != null)
		{
			// An alias is added in parentheses only when it is neither null nor empty, for example
			// a name "A" with alias "B" shows as "A(B)".
			String name = drugInfo.getNameCN();
			if (drugInfo.getAliasCN() != null && !"".equals(drugInfo.getAliasCN()))
			{
				name += "(" + drugInfo.getAliasCN() + ")";
			}
			
			nameView.setText(name);
			factoryView.setText(drugInfo.getRefDrugCompanyName());

			// An average price of exactly 0 shows the no-price text instead of "0" followed by the
			// currency word.
			if (drugInfo.getAvgPrice().doubleValue() == 0.0)
			{
				priceView.setText(getString(R.string.search_medicine_no_price));
			}
			else
			{
				priceView.setText(drugInfo.getAvgPrice() + getString(R.string.yuan));
			}

			baseMedicineIconView.setVisibility(View.GONE);
			if (drugInfo.getBaseMed())
			{
				baseMedicineIconView.setVisibility(View.VISIBLE);
			}

			if (drugInfo.getMedCare() == 1 || drugInfo.getMedCare() == 2)
			{
				insuranceView.setVisibility(View.VISIBLE);
				insuranceView.setBackgroundResource(ColorUtil.getMedCareBg(drugInfo.getMedCare()));
			}
			else
			{
				insuranceView.setVisibility(View.GONE);
			}

			// Codes 1, 2 and 3 show the badge: 3 uses one label and 1 or 2 the other, and
			// ColorUtil picks the background from the code.
			int newOTC = drugInfo.getNewOTC();
			
			if (newOTC == 3 || newOTC == 1 || newOTC == 2)
			{
				otcView.setVisibility(View.VISIBLE);
				if (newOTC == 3)
				{
					otcView.setText(getString(R.string.search_medicinal_tc));
				}
				else
				{
					otcView.setText(getString(R.string.search_medicinal_otc));
				}
				otcView.setBackgroundResource(ColorUtil.getOtcBg(newOTC));
			}
			else
			{
				otcView.setVisibility(View.GONE);
			}

			// The score is cast to int, so 3.7 becomes progress 3.
			ratingBar.setProgress((int)drugInfo.getScore());
		}
	}
	
	/**
	 * The file name keeps its leading slash, because the substring starts at the last "/": a URL
	 * ending in "/b.png" gives "/b.png", which is joined straight onto the icon directory. The URL
	 * must contain a slash. The disk cache is turned off here, and the download handler gets the
	 * URL, name and directory to fetch the file.
	 */
	private void loadTitleImage(String ImgUrl)
	{
		String imageName = ImgUrl.substring(ImgUrl.lastIndexOf("/"), ImgUrl.length());
		String imageDir = SdManager.getInstance().getMedicinalIconPath();
		String path = imageDir + imageName;

		AsyncImageView.ImgLoadParams loadTitleImageParams = new AsyncImageView.ImgLoadParams(path);
		loadTitleImageParams.setLoadingDrawable(getResources().getDrawable(R.drawable.ic_default_pic));
		loadTitleImageParams.setLoadfailDrawable(getResources().getDrawable(R.drawable.ic_default_pic));
		loadTitleImageParams.setImgProcesser(new MedicineIconProcessor(this));
		loadTitleImageParams.setCacheKeySuffix("_med");
		loadTitleImageParams.setDiskCacheEnable(false);
		loadTitleImageParams.setDownloadHandler(new MedicineIconDownloadHandler(this, ImgUrl, imageName, imageDir));
		iconView.loadImage(loadTitleImageParams);
	}

	private void bindInstructionInfo()
	{
		if (instructionInfo != null)
		{
			loadTitleImage(instructionInfo.getTitleimg());
			ArrayList<String> standards = instructionInfo.getStandards();
			ArrayList<Integer> standardIds = instructionInfo.getStandardIds();
			classificationView.setText(instructionInfo.getCategorycode());
			
			// With no standards the header's container keeps whatever its layout holds; otherwise
			// it is emptied and rebuilt.
			if (standards.size() != 0)
			{
				standardViews = new HashMap<Integer, TextView>();
				standardContainer.removeAllViews();				
	
				for (int i = 0; i < standards.size(); i ++)
				{
					TextView standardTextView = new TextView(this);
					standardTextView.setBackgroundResource(R.drawable.bg_medicine_item);
					standardTextView.setText(standards.get(i));
					standardTextView.setTextSize(14.0f);
					standardTextView.setTextColor(Color.parseColor("#929292"));
					// The first chip starts with the pressed background, marking the first
					// standard as the current one.
					if (i == 0)
					{
						standardTextView.setBackgroundResource(R.drawable.bg_medicine_item_pressed);
					}
	                standardTextView.setPadding(dipToPx(6.67f), dipToPx(6.67f), dipToPx(6.67f), dipToPx(6.67f));
	                standardViews.put(i, standardTextView);
	                // Each listener gets its chip's index and the full id list, so it can look up
	                // the id for that index.
	                standardTextView.setOnClickListener(new MedicineStandardClickListener(this, i, standardIds));

	                standardContainer.addView(standardTextView);
				}
			}
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();	
	}
	/**
	 * A successful result with no sale points leaves the list as it was; any non-zero result only
	 * shows the no-network toast.
	 */
	@Override
	public void onGetDrugPriceStateChanged(int requestResult, int totalCount,
			ArrayList<OnlineMedicamentariusInfo> drugInfos,
			ArrayList<MedicamentariusBase> medicamentariusBases) 
	{
		if (requestResult == 0)
	    {
		    if (medicamentariusBases != null && medicamentariusBases.size() > 0)
		    {
		    	onlineInfos = drugInfos;
		        adapter.setData(medicamentariusBases);
		        adapter.notifyDataSetChanged();		       
		    }
	   }
	   else
	   {
		   showToast(R.string.net_nonet_tip);
		}
	}
}
