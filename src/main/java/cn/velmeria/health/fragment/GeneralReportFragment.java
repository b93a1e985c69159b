/*
 * Shows the general health brief for the selected insert date: the user's avatar, name, sex and
 * age, a three-axis spider chart with the total score, body age, a beat score, improve or worsen
 * markers, a complication list and a health suggestion. User info goes through UserInfoDisplayer
 * on every view creation. The two report objects are cached across view recreations and reused
 * while the insert date is unchanged. Otherwise BriefReportManager reads them from the local
 * store, and onReportLoaded stores and renders them. Each show method reads the cached objects and
 * writes into views bound by initView, so initView must run first.
 */
package cn.velmeria.health.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseFragment;
import cn.velmeria.health.customView.avatar.AvatarImageView;
import cn.velmeria.health.customView.chart.SpiderWebChart;
import cn.velmeria.health.customView.chart.TitleValueEntity;
import cn.velmeria.health.entity.GeneralReportInfo;
import cn.velmeria.health.entity.HealthScoreInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserInfoDisplayer;
import cn.velmeria.health.manager.health.BriefReportManager;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 普通健康Fragment
 *
 */
public class GeneralReportFragment extends BaseFragment {

  private final String tag = "GeneralReportFragment";

  private AvatarImageView avatarView;
  private TextView nameText, sexText, ageText;
  private TextView dateText;

  private SpiderWebChart spiderChart;
  private TextView healthScoreText;
  private TextView suggestText;

  private TextView bodyAgeText;
  private ImageView bodyAgeImage;

  private TextView beatScoreText;
  private RatingBar beatRatingBar;

  private RelativeLayout improveLayout;
  private TextView improveText;

  private RelativeLayout worsenLayout;
  private TextView worsenText;

  private LinearLayout complicationContainer;
  private LinearLayout complicationLayout;

  private LinearLayout healthSuggestionContainer;
  private TextView healthSuggestionText;

  /**
   * Activity layout inflater obtained in onCreate; showComplications uses it to build one row per
   * complication.
   */
  private LayoutInflater inflater;

  private boolean destroyed = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_generalreport, null);
    destroyed = false;

    initView(view);

    // User info is fetched again on every view creation; only the report objects are cached.
    loadUserInfo();

    loadReport();

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // onReportLoaded checks this flag, and onCreateView clears it. Results are still stored after
    // it is set, so a recreated view can use them.
    destroyed = true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * 初始化控件
   *
   * @param view
   */
  private void initView(View view) {

    avatarView = (AvatarImageView) view.findViewById(R.id.reportmodule_userinfo_avatar);
    nameText = (TextView) view.findViewById(R.id.reportmodule_userinfo_name);
    sexText = (TextView) view.findViewById(R.id.reportmodule_userinfo_sex);
    ageText = (TextView) view.findViewById(R.id.reportmodule_userinfo_age);
    dateText = (TextView) view.findViewById(R.id.reportmodule_userinfo_date);

    spiderChart = (SpiderWebChart) view.findViewById(R.id.reportmodule_healthtriangle_chart);
    healthScoreText = (TextView) view.findViewById(R.id.reportmodule_healthtriangle_scoretv);
    suggestText = (TextView) view.findViewById(R.id.reportmodule_healthtriangle_suggestion);

    bodyAgeText = (TextView) view.findViewById(R.id.reportmodule_bodystateequibalently_scoretv);
    bodyAgeImage = (ImageView) view.findViewById(R.id.reportmodule_bodystateequibalently_chart);

    beatScoreText = (TextView) view.findViewById(R.id.reportmodule_healthbeat_scoretv);

    beatRatingBar = (RatingBar) view.findViewById(R.id.reportmodule_healthbeat_ratingbar);

    improveLayout = (RelativeLayout) view.findViewById(R.id.reportmodule_healthbeat_improvepercentlayout);
    improveText = (TextView) view.findViewById(R.id.reportmodule_healthbeat_improvepercenttv);

    worsenLayout = (RelativeLayout) view.findViewById(R.id.reportmodule_healthbeat_worsenpercentlayout);
    worsenText = (TextView) view.findViewById(R.id.reportmodule_healthbeat_worsenpercenttv);

    complicationContainer = (LinearLayout) view.findViewById(R.id.fragment_generalreport_complicationcontenerlayout);
    complicationLayout = (LinearLayout) view.findViewById(R.id.reportmodule_complication_layout);

    healthSuggestionContainer = (LinearLayout) view.findViewById(R.id.reportmodule_healthsuggestion_contener);
    healthSuggestionText = (TextView) view.findViewById(R.id.reportmodule_healthsuggestion);
  }

  /**
   * 加载用户信息[头像、名称、性别、年龄]
   */
  private void loadUserInfo() {

    final UserInfoDisplayer.DisplayParams params = new UserInfoDisplayer.DisplayParamsBuilder(PesLoginManager.getInstance().getUid())
        .setAvatarView(avatarView)
        .setNameView(nameText)
        .setSexView(sexText)
        .setAgeView(ageText)
        .apply();

    UserInfoDisplayer.getInstance().display(params);
  }

  /**
   * Set together by onReportLoaded; loadReport reuses them only when both are present and the date
   * is unchanged.
   */
  private HealthScoreInfo healthScoreInfo;
  private GeneralReportInfo generalReportInfo;

  private String lastInsertDt = "";
  /**
   * 根据选中的日期获取对应的简报
   */
  private void loadReport() {

    // Cache hit: the new view is filled from the stored objects without reading the store.
    if (healthScoreInfo != null && generalReportInfo != null && lastInsertDt.equals(getInsertDt())){
      showHealthScore();
      showBodyAge();
      showBeatScore();
      showSameAs();
      showComplications();
      showHealthSuggestion();
      return;
    }

    lastInsertDt = getInsertDt();
    // The callback's own type argument is dropped and 0 is passed instead; onReportLoaded does not
    // read it.
    BriefReportManager.getInstance().getGeneralReportFromDb(
        (code, reportInfo, scoreInfo, type) -> onReportLoaded(code, reportInfo, scoreInfo, 0));

  }

  void onReportLoaded(int code, GeneralReportInfo generalReportInfo, HealthScoreInfo healthScoreInfo, int type) {

    // A nonzero code changes nothing: the earlier objects stay cached and the views stay as they
    // were.
    if (code == 0) {

      this.healthScoreInfo = healthScoreInfo;
      this.generalReportInfo = generalReportInfo;

      if (!destroyed) {
        showHealthScore();
        showBodyAge();
        showBeatScore();
        showSameAs();
        showComplications();
        showHealthSuggestion();
      }
    }
  }

  private void showHealthScore() {

    healthScoreText.setText(healthScoreInfo.getHealthScore() + "");
    suggestText.setText(healthScoreInfo.getSuggest());
    // The insert date is shown with slashes, so "yyyy-MM-dd" becomes "yyyy/MM/dd".
    dateText.setText(getInsertDt().replace("-", "/"));

    showSpiderChart();
  }

  private void showSpiderChart() {

    // Each sub-score is divided by 10 and capped at 10: a sign score of 87 plots at 8.7, and one
    // of 130 plots at 10. With no score info all three axes are 0, because the else branch zeroes
    // the two axes that default to 10.
    float habitValue = 0, signValue = 10, sportValue = 10;

    if (healthScoreInfo != null) {

      signValue = (float) (healthScoreInfo.getSignScore() / 10.0);
      habitValue = (float) (healthScoreInfo.getHabitScore() / 10.0);
      sportValue = (float) (healthScoreInfo.getSportScore() / 10.0);
      if (signValue > 10) {
        signValue = 10;
      }

      if (habitValue > 10) {
        habitValue = 10;
      }

      if (sportValue > 10) {
        sportValue = 10;
      }

      // The triangle color follows the total score and is set only when score info exists.
      spiderChart.setTriangleColor(ColorUtil.getTriangleColor(healthScoreInfo.getHealthScore()));
    } else {
      sportValue = 0;
      signValue = 0;
    }

    // Axis order is sign, exercise, habit, passed as a single series in one inner list.
    List<TitleValueEntity> list = new ArrayList<>();
    list.add(new TitleValueEntity(getString(R.string.myhealth_briereport_sign), signValue));
    list.add(new TitleValueEntity(getString(R.string.myhealth_briereport_exercise), sportValue));
    list.add(new TitleValueEntity(getString(R.string.myhealth_briereport_habit), habitValue));

    List<List<TitleValueEntity>> data = new ArrayList<>();
    data.add(list);

    spiderChart.setChartColor(Color.parseColor("#ffffff"));
    spiderChart.setData(data);
    spiderChart.setLatitudeNum(4);
    spiderChart.invalidate();

  }

  private void showBodyAge() {

    bodyAgeText.setText(generalReportInfo.getBodyAge()+"");
    // The background image is chosen by ColorUtil from the body age itself.
    bodyAgeImage.setImageResource(ColorUtil.getSameAsBg(generalReportInfo.getBodyAge()));
  }

  private void showBeatScore() {

    beatScoreText.setText((int) generalReportInfo.getBeatValue() + "");
    // The cast binds before the division, so this is integer division: a beat value of 87.6 shows
    // "87" and exactly 8 stars, with no fractional stars.
    beatRatingBar.setRating((int) generalReportInfo.getBeatValue() / 10);
  }

  /**
   * 显示并发症内容
   */
  private void showComplications() {

    String illnessDesc = generalReportInfo.getIllnessDesc();
    // Only the exact empty string hides the section; any other text is parsed by
    // HealthDataPauseUtil into name and description pairs.
    if ("".equals(illnessDesc)) {
      complicationContainer.setVisibility(View.GONE);
    } else {
      complicationContainer.setVisibility(View.VISIBLE);
      Map<String, String> map = HealthDataPauseUtil.getComplication(illnessDesc);

      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      // One params object with a 13 dp bottom margin, converted to pixels, is shared by every row.
      layoutParams.bottomMargin = (int) ScreenUtils.dpToPx(getActivity(),13);

      // The layout is cleared first, so a repeated call replaces the rows instead of appending
      // duplicates, and no earlier rows stay when no entries are parsed.
      complicationLayout.removeAllViews();
      if (map.size() > 0) {

        // Rows follow the map's iteration order: one inflated row per entry, with the key as the
        // name and the value as the description.
        for (Map.Entry<String, String> entry : map.entrySet()) {

          View complicationView = inflater.inflate(R.layout.layout_reportmodule_complication, null);
          TextView illNameText = (TextView) complicationView.findViewById(R.id.layout_reportmodule_complication_illname);
          TextView illDescText = (TextView) complicationView.findViewById(R.id.layout_reportmodule_complication_illdesc);

          illNameText.setText(entry.getKey());
          illDescText.setText(entry.getValue());

          complicationLayout.addView(complicationView, layoutParams);
        }
      }
    }
  }

  private void showSameAs() {

    String sameBehaviorDesc = generalReportInfo.getSameBehaviorDesc();

    // An empty description leaves both layouts untouched; this method only makes them visible and
    // never hides them.
    if (!"".equals(sameBehaviorDesc)) {

      Map<Integer, ?> map = HealthDataPauseUtil.getSmaeAs(sameBehaviorDesc);

      for (Map.Entry<Integer, ?> entry : map.entrySet()) {

        // Key 5 goes to the worsen layout; any other key goes to the improve layout with that
        // key's background. When several such keys are present, the last one iterated wins.
        if (entry.getKey() == 5) {
          worsenLayout.setVisibility(View.VISIBLE);
          worsenText.setText(entry.getValue() + "");
          worsenLayout.setBackgroundResource(ColorUtil.getSaveAsBg(5));
        } else {
          improveLayout.setVisibility(View.VISIBLE);
          improveText.setText(entry.getValue() + "");
          improveLayout.setBackgroundResource(ColorUtil.getSaveAsBg(entry.getKey()));
        }
      }
    }
  }

  private void showHealthSuggestion() {
    String healthDesc = generalReportInfo.getHealthDesc();

    // Same rule as the complications: only "" hides the suggestion area.
    if ("".equals(healthDesc)) {
      healthSuggestionContainer.setVisibility(View.GONE);
    } else {
      healthSuggestionContainer.setVisibility(View.VISIBLE);
      healthSuggestionText.setText(healthDesc);
    }
  }
}
