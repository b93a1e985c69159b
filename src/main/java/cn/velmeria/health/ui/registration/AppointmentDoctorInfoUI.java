/*
 * Shows one doctor's header (department, photo, name, job title) above two pages, appointment
 * times and introduction, in a ViewPager with a title indicator. The hospital, department and
 * doctor arrive as Parcelable intent extras and are passed unchanged to both page fragments in one
 * shared Bundle. onCreate must run readIntentExtras before bindData, which dereferences the
 * department and the doctor. initViews must also run before bindData, which uses the views and the
 * localized titles set there. The photo loads asynchronously from the doctor's URL into a local
 * avatar directory. The default avatar shows while loading, on failure, or when there is no URL.
 */
package cn.velmeria.health.ui.registration;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.AsyncImageView;
import cn.velmeria.health.customView.AsyncImageView.ImgProcesser;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.ImgDownloader;
import cn.velmeria.health.customView.SimpleViewPagerIndicator;
import cn.velmeria.health.entity.registration.DepartmentInfo;
import cn.velmeria.health.entity.registration.ExpertInfo;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.fragment.AppointmentIntroductionFragment;
import cn.velmeria.health.fragment.AppointmentTimeFragment;
import cn.velmeria.health.manager.SdManager;

/**
 * 类描述	：医生详情
 */
public class AppointmentDoctorInfoUI extends BaseActivity {

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private HActionBar actionBar;
    private TextView departmentView;
    private AsyncImageView avatarView;
    private TextView nameView;
    private TextView positionView;
    private ExpertInfo expertInfo;
    private HospitalInfo hospitalInfo;
    private DepartmentInfo departmentInfo;
    SimpleViewPagerIndicator indicator;
    /**
     * Starts as two null entries, and only its length is used to size fragments. initViews then
     * replaces it with the two localized titles, which must stay two long to match the fragments.
     */
    private String[] titles = new String[2];
    /**
     * One fragment per page: index 0 is appointment times, index 1 is the introduction.
     */
    BaseFragment[] fragments = new BaseFragment[titles.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_doctor_info);
        readIntentExtras();
        initViews();
        bindData();
        bindPageListener();
    }

    private void readIntentExtras() {
        hospitalInfo = getIntent().getParcelableExtra("key_hospital_info");
        departmentInfo = getIntent().getParcelableExtra("key_department_info");
        expertInfo = getIntent().getParcelableExtra("key_doctor_info");
    }

    private void bindPageListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void bindData() {
        departmentView.setText(departmentInfo.getDeptName());
        showdVideoDoctorAvatar(avatarView, expertInfo.getExpertPhoto());
        nameView.setText(expertInfo.getName());
        String name = expertInfo.getName();
        actionBar.setTitleText(name);
        positionView.setText(expertInfo.getJobTitle());
        // These titles are the localized strings set in initViews, because bindData runs after it.
        indicator.setTitles(titles);
        fragments[0] = new AppointmentTimeFragment();
        fragments[1] = new AppointmentIntroductionFragment();

        // The same Bundle instance goes to both fragments, keyed mHospitalInfo, mDepartmentInfo
        // and mDoctorInfo.
        Bundle bundle = new Bundle();
        bundle.putParcelable("mHospitalInfo", hospitalInfo);
        bundle.putParcelable("mDepartmentInfo", departmentInfo);
        bundle.putParcelable("mDoctorInfo", expertInfo);
        fragments[0].setArguments(bundle);
        fragments[1].setArguments(bundle);
        // Pages come from the fixed fragments array instead of being created per position. The
        // count and the titles both follow the arrays, so the pager has exactly two pages.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public Fragment getItem(int arg0) {
                return fragments[arg0];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Opens on the appointment-time page.
        viewPager.setCurrentItem(0);
    }

    private void initViews() {
        indicator = (SimpleViewPagerIndicator) findViewById(R.id.activity_reservation_doctor_indicator);
        viewPager = (ViewPager) findViewById(R.id.activity_reservation_doctor_viewpager);
        titles = new String[]{getResources().getString(R.string.appointment_doctor_detail_time),
                getResources().getString(R.string.appointment_doctor_detail_introduce)};
        actionBar = (HActionBar) findViewById(R.id.activity_reservation_doctor_detail_actionbar);
        departmentView = (TextView) findViewById(R.id.activity_reservation_doctor_department);
        avatarView = (AsyncImageView) findViewById(R.id.activity_reservation_doctor_aiv);
        nameView = (TextView) findViewById(R.id.activity_reservation_doctor_name_tv);
        positionView = (TextView) findViewById(R.id.activity_reservation_doctor_position_tv);
        // Links the indicator to the pager before bindData sets the pager's adapter.
        indicator.setViewPager(viewPager);

    }

    /**
     * 下载并显示专家头像
     *
     * @param imageView 头像View
     * @param url       图片url地址
     */
    public void showdVideoDoctorAvatar(AsyncImageView imageView, String url) {
        // A null url falls back to the doctor's default avatar resource; expertInfo must be
        // non-null in both branches.
        if (url != null) {

            final String fileName = SdManager.getFileName(url);
            final String path = SdManager.getInstance().getDoctorAvatarPath();
            // The load path is the avatar directory plus the file name derived from the URL; the
            // download handler below is given the same directory and file name.
            AsyncImageView.ImgLoadParams imgLoadParams = new AsyncImageView.ImgLoadParams(path + fileName);
            Drawable loadingDrawable = getResources().getDrawable(expertInfo.getDefaultAvatarId());
            // The doctor's default avatar serves as both the loading image and the failure image.
            imgLoadParams.setLoadingDrawable(loadingDrawable);
            imgLoadParams.setLoadfailDrawable(getResources().getDrawable(expertInfo.getDefaultAvatarId()));
            // The processor returns the bitmap unchanged.
            imgLoadParams.setImgProcesser(new ImgProcesser() {
                public Bitmap process(Bitmap bitmap) {
                    return bitmap;
                }
            });
            imgLoadParams.setCacheKeySuffix("_videodoc");
            // Disk caching is off for this load, and the cache key gets the "_videodoc" suffix.
            imgLoadParams.setDiskCacheEnable(false);
            final String filePath = url;
            // When the loader asks for the file, the handler passes the original URL, the
            // directory and the file name to the downloader.
            imgLoadParams.setDownloadHandler(new ImgDownloader.DownloadHandler() {
                @Override
                public void onStartDownloading(int taskId, ImgDownloader downloader) {
                    downloader.startDownload(taskId, filePath, path, fileName);
                }
            });
            imageView.loadImage(imgLoadParams);
        } else {
            imageView.setImageResources(expertInfo.getDefaultAvatarId());
        }
    }
}
