/*
 * Runs a rich-text editing screen: it loads HTML from the launching intent into a RichEditor,
 * keeps a toolbar of style, alignment, list, color and size controls in step with the editor, and
 * returns the edited HTML as the activity result. Toolbar taps apply a style through the editor,
 * and the editor's decoration callback feeds the current selection's styles back into
 * updateToolbarState. Saving checks the text length, then scans the HTML for local image sources
 * on an IO thread. It uploads those images one at a time through chained callbacks and swaps each
 * local path for its server path before finishing. The four image maps are shared by that chain.
 */
package com.belnevex.pro.hudongba.activity.form;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.api.config.ApiConfig;
import app.api.service.adapter.BackgroundColorAdapter;
import app.api.service.adapter.TextColorAdapter;
import app.api.service.adapter.FontSizeAdapter;
import app.api.service.callback.GenericCallback;
import app.api.service.request2.ImageUploadService;
import app.api.service.entity.CommonElementListEntity;
import app.api.service.entity.ResultErrorEntity;
import app.api.service.entity.UpLoadImageEntity;

import com.jaeger.library.StatusBarUtil;
import com.belnevex.pro.hudongba.R;
import com.belnevex.pro.hudongba.base.BaseActivity;
import com.belnevex.pro.hudongba.utils.CommonUtils;
import com.belnevex.pro.hudongba.utils.DialogUtil;
import com.belnevex.pro.hudongba.utils.FileBase64Util;
import com.belnevex.pro.hudongba.utils.FileUtil;
import com.belnevex.pro.hudongba.utils.LogUtils;
import com.belnevex.pro.hudongba.utils.ToastUtils;
import com.belnevex.pro.hudongba.utils.photopicker.PhotoPicker;
import com.belnevex.pro.hudongba.view.SoftKeyboardSizeWatchLayout;
import com.belnevex.pro.hudongba.view.richeditor.RichEditor;
import com.belnevex.pro.hudongba.view.uiview.ImageTextButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class EditRichTextFormActivity extends BaseActivity implements View.OnClickListener {
  /**
   * initialHtml and initialSource are not read anywhere in this class.
   */
  private String initialHtml = "", initialSource = "";
  private String saveConfirmText = "是否保存修改后的内容";
  private RecyclerView colorRecycler;
  private RichEditor.Type alignType;
  /**
   * Toolbar toggle flags. A tap flips them before the editor is told, and updateToolbarState
   * overwrites them from the editor's reported styles.
   */
  private boolean boldOn = false, underlineOn = false, italicOn = false, strikeThroughOn = false, numbersOn = false, bulletsOn = false;
  /**
   * HTML loaded into the editor on create; readIntent fills it from the intent extras.
   */
  private String editorHtml = "";
  /**
   * Snapshot of the starting HTML; back handling compares it with the editor's current HTML to
   * decide whether to ask about saving.
   */
  private String originalHtml = "";
  private SoftKeyboardSizeWatchLayout keyboardWatchLayout;
  private RecyclerView sizeRecycler;
  private RecyclerView backgroundRecycler;
  private LinearLayout fontContentPanel;
  private LinearLayout fontStylePanel;
  private TextColorAdapter textColorAdapter;
  private FontSizeAdapter fontSizeAdapter;
  private RichEditor richEditor;
  private BackgroundColorAdapter backgroundColorAdapter;
  private TextView titleView, skipButton, textCountView;
  private LinearLayout backLayout;
  private ImageView backWhiteIcon;
  private ImageView backArrowIcon;
  private RelativeLayout toolbarLayout;
  private ImageTextButton boldButton, italicButton, strikeThroughButton, underlineButton, alignLeftButton, alignCenterButton, alignRightButton, alignFullButton;
  private ImageView cameraButtonIcon;
  private ImageTextButton bulletsButton, numbersButton;
  private View rootView;
  /**
   * Image file name without extension mapped to the local path found in the HTML. Insertion order
   * sets upload order, and a repeated name overwrites the path but keeps its first position.
   */
  protected Map<String, String> pendingImages = new LinkedHashMap<>();
  /**
   * Name mapped to the local path, filled once the image has a server path; the final replace pass
   * walks this map.
   */
  protected Map<String, String> uploadedImages = new HashMap<>();
  /**
   * Name mapped to the server-side path that replaces the local path in the saved HTML.
   */
  protected Map<String, String> uploadedPaths = new HashMap<>();
  /**
   * Name mapped to the server path. It survives between saves in the same activity, so a name
   * queued again is not uploaded a second time.
   */
  protected Map<String, String> serverUrls = new HashMap<>();
  /**
   * Set from the "rich_from" extra. "3" sends the result back as "party_content"; any other value
   * sends the updated element entity.
   */
  private String richSource = "";
  private String partyContent = ""; // 编辑的内容
  private CommonElementListEntity elementEntity;
  public PhotoPicker photoPicker;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // readIntent must run before initViews, because initViews passes editorHtml to loadContent.
    super.onCreate(savedInstanceState);
    StatusBarUtil.setColor(this, getResources().getColor(R.color.theme_color_15), 0);// 顶部状态栏的颜色和透明度
    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    rootView = LayoutInflater.from(this).inflate(R.layout.activity_edit_rich_text, null);
    setContentView(rootView);
    photoPicker = new PhotoPicker(this);
    readIntent();
    initViews();
    bindListeners();
  }

  private void initViews() {
    initTitleBar("", "编辑文本", "保存");
    toolbarLayout = findViewById(R.id.layout_rich_text_bar);
    fontStylePanel = findViewById(R.id.layout_font_style);
    fontContentPanel = findViewById(R.id.layout_font_content_style);
    richEditor = findViewById(R.id.wv_richeditor);

    keyboardWatchLayout = findViewById(R.id.softkeyboard_sizewatchlayout);
    // Each time the keyboard appears, both style panels take its height, are hidden, and the
    // toolbar is shown. When a panel later replaces the keyboard it fills the same space.
    keyboardWatchLayout.addKeyboardListener(new SoftKeyboardSizeWatchLayout.KeyboardListener() {
      @Override
      public void onKeyboardShown(int keyboardHeight) {
        ViewGroup.LayoutParams fontStylePanelParams = fontStylePanel.getLayoutParams();
        // Layout params are reassigned only on a height change, so a repeated callback with the
        // same height does not request a new layout.
        if (keyboardHeight != fontStylePanelParams.height) {
          fontStylePanelParams.height = keyboardHeight;
          fontStylePanel.setLayoutParams(fontStylePanelParams);
        }
        ViewGroup.LayoutParams fontContentPanelParams = fontContentPanel.getLayoutParams();
        if (keyboardHeight != fontContentPanelParams.height) {
          fontContentPanelParams.height = keyboardHeight;
          fontContentPanel.setLayoutParams(fontContentPanelParams);
        }

        toolbarLayout.setVisibility(View.VISIBLE);
        fontStylePanel.setVisibility(View.GONE);
        fontContentPanel.setVisibility(View.GONE);
      }

      @Override
      public void onKeyboardHidden() {
      }
    });
    richEditor.setPadding(10, 10, 10, 10);
    richEditor.setPlaceholder("活动详情描述");
    richEditor.setEditorFontSize(16);
    richEditor.setEditorBackgroundColor(Color.parseColor("#ffffff"));
    // Loads the intent's HTML, or focuses an empty editor and raises the keyboard; see
    // loadContent.
    loadContent(editorHtml);

    titleView = this.findViewById(R.id.tv_title);
    titleView.setTextColor(this.getResources().getColor(R.color.white));

    backLayout = findViewById(R.id.layout_title_bar_back);
    RelativeLayout titleLayout = this.findViewById(R.id.layout_manage);
    titleLayout.setBackgroundResource(R.color.theme_color_15);
    skipButton = findViewById(R.id.btn_title_bar_skip);
    skipButton.setTextColor(this.getResources().getColor(R.color.white));
    skipButton.setOnClickListener(this);
    backWhiteIcon = findViewById(R.id.iv_back_white);
    backWhiteIcon.setVisibility(View.VISIBLE);
    backArrowIcon = findViewById(R.id.iv_back_arrow);
    backArrowIcon.setVisibility(View.GONE);
    backLayout.setVisibility(View.VISIBLE);
    skipButton.setVisibility(View.VISIBLE);
    cameraButtonIcon = findViewById(R.id.ib_rich_text_camera);

    // Text colors scroll horizontally in one row. Font sizes use a 4-column grid. Background
    // colors use another horizontal row.
    colorRecycler = findViewById(R.id.rv_rich_text_color);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
    colorRecycler.setLayoutManager(layoutManager);
    textColorAdapter = new TextColorAdapter(this);
    colorRecycler.setAdapter(textColorAdapter);
    textColorAdapter.initData();

    sizeRecycler = findViewById(R.id.rv_rich_text_size);
    int column = 4;
    RecyclerView.LayoutManager sizeManager = new GridLayoutManager(this, column);
    sizeRecycler.setLayoutManager(sizeManager);
    fontSizeAdapter = new FontSizeAdapter(this);
    sizeRecycler.setAdapter(fontSizeAdapter);
    fontSizeAdapter.initData();

    backgroundRecycler = findViewById(R.id.rv_rich_backgroud_color);
    LinearLayoutManager backgroudLayoutManager = new LinearLayoutManager(this);
    backgroudLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
    backgroundRecycler.setLayoutManager(backgroudLayoutManager);
    backgroundColorAdapter = new BackgroundColorAdapter(this);
    backgroundRecycler.setAdapter(backgroundColorAdapter);
    backgroundColorAdapter.initData();

    boldButton = findViewById(R.id.tv_bolb);
    italicButton = findViewById(R.id.tv_italic);
    strikeThroughButton = findViewById(R.id.tv_strike_through);
    underlineButton = findViewById(R.id.tv_underline);
    alignLeftButton = findViewById(R.id.tv_align_left);
    alignCenterButton = findViewById(R.id.tv_align_center);
    alignRightButton = findViewById(R.id.tv_align_right);
    alignFullButton = findViewById(R.id.tv_align_full);
    bulletsButton = findViewById(R.id.tv_bullets);
    numbersButton = findViewById(R.id.tv_numbers);


    // The clickable rl_ containers wrap the ImageTextButtons found above. Clicks go to onClick,
    // while the buttons themselves only show state.
    findViewById(R.id.rl_keyboard).setOnClickListener(this);
    findViewById(R.id.rl_undo).setOnClickListener(this);
    findViewById(R.id.rl_redo).setOnClickListener(this);
    findViewById(R.id.rl_bolb).setOnClickListener(this);
    findViewById(R.id.rl_italic).setOnClickListener(this);
    findViewById(R.id.rl_underline).setOnClickListener(this);
    findViewById(R.id.rl_strike_through).setOnClickListener(this);
    findViewById(R.id.rl_align_left).setOnClickListener(this);
    findViewById(R.id.rl_align_center).setOnClickListener(this);
    findViewById(R.id.rl_align_right).setOnClickListener(this);
    findViewById(R.id.rl_align_full).setOnClickListener(this);
    findViewById(R.id.rl_color).setOnClickListener(this);
    findViewById(R.id.rl_rich_text_camera).setOnClickListener(this);
    findViewById(R.id.rl_rich_text_video).setOnClickListener(this);
    findViewById(R.id.rl_bullets).setOnClickListener(this);
    findViewById(R.id.rl_numbers).setOnClickListener(this);
    findViewById(R.id.rl_indent).setOnClickListener(this);
    findViewById(R.id.rl_outdent).setOnClickListener(this);
    findViewById(R.id.rl_rich_text_content).setOnClickListener(this);

    // Off-screen text holder that submitContent uses to turn HTML into plain text for the length
    // check.
    textCountView = findViewById(R.id.text_count);

  }

  /**
   * Reads the starting content. When both "commonElementListEntity" and "party_content" are
   * present, the later party_content wins for editorHtml and originalHtml, while elementEntity is
   * still kept.
   */
  private void readIntent() {
    Intent intent = getIntent();
    if (intent != null) {
      if (intent.hasExtra("commonElementListEntity")) {
        // elementEntity is assigned only when this extra is present. uploadNextImage dereferences
        // it whenever richSource is not "3".
        elementEntity = intent.getParcelableExtra("commonElementListEntity");
        editorHtml = elementEntity.name;
        originalHtml = elementEntity.name;
      }

      // 编辑器来源
      if (intent.hasExtra("rich_from")) {
        richSource = intent.getStringExtra("rich_from");
      }

      if (intent.hasExtra("party_content")) {
        partyContent = intent.getStringExtra("party_content");
        editorHtml = partyContent;
        originalHtml = partyContent;
      }

    }

  }

  /**
   * Wires the adapters and the editor callback. The adapters must already exist, so this runs
   * after initViews.
   */
  private void bindListeners() {
    backLayout.setOnClickListener(this);
    skipButton.setOnClickListener(this);

    //文字颜色
    textColorAdapter.setOnItemClickListener((view, position, data) -> {
      // The adapter's highlight is updated and then the color is applied to the editor;
      // notifyDataSetChanged redraws the row so only the chosen swatch shows as selected.
      textColorAdapter.setSelectedColor(data);
      richEditor.setTextColor(data);
      textColorAdapter.notifyDataSetChanged();
    });
    //背景颜色
    backgroundColorAdapter.setOnItemClickListener((view, position, data) -> {
      backgroundColorAdapter.setSelectedColor(data);
      richEditor.setTextBackgroundColor(data);
      backgroundColorAdapter.notifyDataSetChanged();
    });
    //字体大小
    fontSizeAdapter.setOnItemClickListener((view, position, data) -> {
      // Exactly one size item is marked selected, the one at the tapped position; every other item
      // is cleared before the editor size is set.
      for (int i = 0; i < fontSizeAdapter.getDataList().size(); i++) {
        fontSizeAdapter.getDataList().get(i).isSelect = position == i;
      }
      richEditor.setFontSize(data.textSize);
      fontSizeAdapter.notifyDataSetChanged();
    });

    // Each time the editor reports the styles at the cursor, the toolbar and pickers are resynced.
    richEditor.setOnDecorationChangeListener((text, types) -> EditRichTextFormActivity.this.updateToolbarState(text, types));

  }


  /**
   * Rebuilds the toolbar from the editor's style map. It closes both panels, sets each toggle flag
   * and icon from key presence, and moves the color and size picker selections to match the
   * selected text.
   */
  private void updateToolbarState(String text, Map<RichEditor.Type, String> types) {
    fontStylePanel.setVisibility(View.GONE);
    fontContentPanel.setVisibility(View.GONE);
    if (types.containsKey(RichEditor.Type.BOLD)) {
      boldOn = true;
      setToolButtonState(boldButton, R.drawable.rich_button_b_yes_new, boldOn);
    } else {
      boldOn = false;
      setToolButtonState(boldButton, R.drawable.rich_button_b_no_new, boldOn);
    }

    if (types.containsKey(RichEditor.Type.ITALIC)) {
      italicOn = true;
      setToolButtonState(italicButton, R.drawable.rich_button_i_yes_new, italicOn);
    } else {
      italicOn = false;
      setToolButtonState(italicButton, R.drawable.rich_button_i_no_new, italicOn);
    }

    if (types.containsKey(RichEditor.Type.UNDERLINE)) {
      underlineOn = true;
      setToolButtonState(underlineButton, R.drawable.rich_button_u_yes_new, underlineOn);
    } else {
      underlineOn = false;
      setToolButtonState(underlineButton, R.drawable.rich_button_u_no_new, underlineOn);
    }

    if (types.containsKey(RichEditor.Type.ORDEREDLIST)) {
      numbersOn = true;
      setToolButtonState(numbersButton, R.drawable.rich_button_numbers_yes_new, numbersOn);
    } else {
      numbersOn = false;
      setToolButtonState(numbersButton, R.drawable.rich_button_numbers_no_new, numbersOn);
    }

    if (types.containsKey(RichEditor.Type.UNORDEREDLIST)) {
      bulletsOn = true;
      setToolButtonState(bulletsButton, R.drawable.rich_button_bt_yes_new, bulletsOn);
    } else {
      bulletsOn = false;
      setToolButtonState(bulletsButton, R.drawable.rich_button_bt_no_new, bulletsOn);
    }

    // Only the first alignment found in the order left, center, right, full is shown. If none is
    // reported, the alignment buttons keep their previous state.
    if (types.containsKey(RichEditor.Type.JUSTIFYLEFT)) {
      setAlignment(RichEditor.Type.JUSTIFYLEFT);
    } else if (types.containsKey(RichEditor.Type.JUSTIFYCENTER)) {
      setAlignment(RichEditor.Type.JUSTIFYCENTER);
    } else if (types.containsKey(RichEditor.Type.JUSTIFYRIGHT)) {
      setAlignment(RichEditor.Type.JUSTIFYRIGHT);
    } else if (types.containsKey(RichEditor.Type.JUSTIFYFULL)) {
      setAlignment(RichEditor.Type.JUSTIFYFULL);
    }
    //更改颜色position
    if (types.containsKey(RichEditor.Type.FORECOLOR)) {
      // The value is split on "&_&" and the part after it is expected to be a CSS color such as
      // "rgb(255, 0, 0)". The numbers between the first "(" and the last ")" are split on commas.
      String[] colors = types.get(RichEditor.Type.FORECOLOR).split("&_&");
      // Defaults are black with alpha 255, so a three-value rgb() string gives an opaque color.
      int[] rgbArray = {
          0, 0, 0, 255
      };
      String[] rgbArrayTemp =
          colors[1].substring(colors[1].indexOf("(") + 1, colors[1].lastIndexOf(")")).split(",");

      for (int i = 0; i < rgbArrayTemp.length; i++) {
        try {
          // Integer components parse directly. A fractional alpha such as "0.5" fails Integer
          // parsing and falls back to 0.5 * 255 = 127 after the int cast.
          rgbArray[i] = Integer.valueOf(rgbArrayTemp[i].trim());
        } catch (Exception e) {
          rgbArray[i] = (int) (Double.valueOf(rgbArrayTemp[i].trim()) * 255);
          e.printStackTrace();
        }
      }

      // Color.argb takes alpha first, so the fourth parsed value is moved to the front.
      textColorAdapter.setSelectedColor(Color.argb(rgbArray[3], rgbArray[0], rgbArray[1], rgbArray[2]));
      textColorAdapter.notifyDataSetChanged();

    }
    //更改背景position
    if (types.containsKey(RichEditor.Type.BACKCOLOR)) {
      // Background color is parsed the same way as the text color above.
      String[] colors = types.get(RichEditor.Type.BACKCOLOR).split("&_&");
      int[] rgbArray = {
          0, 0, 0, 255
      };
      String[] rgbArrayTemp =
          colors[1].substring(colors[1].indexOf("(") + 1, colors[1].lastIndexOf(")")).split(",");

      for (int i = 0; i < rgbArrayTemp.length; i++) {
        try {
          rgbArray[i] = Integer.valueOf(rgbArrayTemp[i].trim());
        } catch (Exception e) {
          rgbArray[i] = (int) (Double.valueOf(rgbArrayTemp[i].trim()) * 255);
          e.printStackTrace();
        }
      }
      // A fully transparent black, such as "rgba(0, 0, 0, 0)" (alpha parses to 0), means no
      // background set. It is shown as opaque white, the editor's own background color.
      if (rgbArray[3] == 0 && rgbArray[0] == 0 && rgbArray[1] == 0 && rgbArray[2] == 0) {
        backgroundColorAdapter.setSelectedColor(Color.argb(255, 255, 255, 255));
      }else{
        backgroundColorAdapter.setSelectedColor(Color.argb(rgbArray[3], rgbArray[0], rgbArray[1], rgbArray[2]));
      }
      backgroundColorAdapter.notifyDataSetChanged();

    }
    //更改字体大小position
    if (types.containsKey(RichEditor.Type.FONTSIZE)) {
      // The part after "&_&" must be an integer; each size item is selected only if its textSize
      // equals it, so an unlisted size leaves none selected.
      String[] sizes = types.get(RichEditor.Type.FONTSIZE).split("&_&");
      for (int i = 0; i < fontSizeAdapter.getDataList().size(); i++) {
        fontSizeAdapter.getDataList().get(i).isSelect =
            fontSizeAdapter.getDataList().get(i).textSize == Integer.valueOf(sizes[1]);
      }
      fontSizeAdapter.notifyDataSetChanged();

    }
  }

  /**
   * Non-blank HTML is loaded and focus waits for the editor's initial load. Blank HTML gets focus
   * at once and the keyboard after 500 ms, so the user can start typing.
   */
  private void loadContent(String html) {
    if (!CommonUtils.isBlank(html)) {
      richEditor.setHtml(html);
      richEditor.setOnInitialLoadListener(this::onEditorLoaded);
    } else {
      richEditor.focusEditor();
      //延迟弹出键盘
      new Handler().postDelayed(this::showKeyboard, 500);
    }
  }

  /**
   * The isReady value is ignored. Focus is requested 1000 ms after the initial load whatever it
   * reports.
   */
  private void onEditorLoaded(boolean isReady) {
    //延迟获取焦点
    new Handler().postDelayed(this::focusEditor, 1000);
  }

  private void focusEditor() {
    richEditor.focusEditor();
  }

  /**
   * Both style panels are closed before the keyboard is forced up, so the keyboard is not stacked
   * with a panel.
   */
  private void showKeyboard() {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    if (imm != null) {
      fontStylePanel.setVisibility(View.GONE);
      fontContentPanel.setVisibility(View.GONE);
      imm.showSoftInput(richEditor, InputMethodManager.SHOW_FORCED);
    }
  }

  /**
   * The drawable picks the icon variant and the flag picks the label color, so callers pass the
   * matching "yes"/"no" icon with the flag.
   */
  private void setToolButtonState(ImageTextButton button, int drawable, boolean on) {
    button.setDrawableTop(getResources().getDrawable(drawable));
    if (on) {
      button.setTextColor(getResources().getColor(R.color.color_0099e9));
    } else {
      button.setTextColor(getResources().getColor(R.color.theme_color_three));
    }
  }

  /**
   * All four alignment buttons are reset to their off state first, then only the chosen one is
   * lit. The alignments behave as a radio group.
   */
  private void setAlignment(RichEditor.Type type) {
    alignType = type;
    setToolButtonState(alignLeftButton, R.drawable.rich_button_left_no_new, false);
    setToolButtonState(alignCenterButton, R.drawable.rich_button_center_no_new, false);
    setToolButtonState(alignRightButton, R.drawable.rich_button_right_no_new, false);
    setToolButtonState(alignFullButton, R.drawable.rich_button_full_no_new, false);
    switch (type) {
      case JUSTIFYLEFT:
        setToolButtonState(alignLeftButton, R.drawable.rich_button_left_yes_new, true);
        break;
      case JUSTIFYCENTER:
        setToolButtonState(alignCenterButton, R.drawable.rich_button_center_yes_new, true);
        break;
      case JUSTIFYRIGHT:
        setToolButtonState(alignRightButton, R.drawable.rich_button_right_yes_new, true);
        break;
      case JUSTIFYFULL:
        setToolButtonState(alignFullButton, R.drawable.rich_button_full_yes_new, true);
        break;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.rl_align_center:
        if (null != richEditor) {
          // Each alignment case lights its button before applying it, then normalizeEditor
          // re-reads the editor so the toolbar catches up with the change.
          setAlignment(RichEditor.Type.JUSTIFYCENTER);
          richEditor.setAlignCenter();
          normalizeEditor();
        }
        break;
      case R.id.rl_align_full:
        if (null != richEditor) {
          setAlignment(RichEditor.Type.JUSTIFYFULL);
          richEditor.setAlignFull();
          normalizeEditor();
        }
        break;
      case R.id.rl_align_left:
        if (null != richEditor) {
          setAlignment(RichEditor.Type.JUSTIFYLEFT);
          richEditor.setAlignLeft();
          normalizeEditor();
        }
        break;
      case R.id.rl_align_right:
        if (null != richEditor) {
          setAlignment(RichEditor.Type.JUSTIFYRIGHT);
          richEditor.setAlignRight();
          normalizeEditor();
        }
        break;
      case R.id.rl_bolb:
        // The local flag is flipped for instant feedback. The editor's setBold toggles the real
        // style, and the next decoration callback corrects the flag if the two disagree.
        if (boldOn) {
          boldOn = false;
          setToolButtonState(boldButton, R.drawable.rich_button_b_no_new, boldOn);
        } else {
          boldOn = true;
          setToolButtonState(boldButton, R.drawable.rich_button_b_yes_new, boldOn);
        }
        if (null != richEditor) {
          richEditor.setBold();
        }
        break;
      case R.id.rl_bullets:
        if (bulletsOn) {
          bulletsOn = false;
          setToolButtonState(bulletsButton, R.drawable.rich_button_bt_no_new, bulletsOn);
        } else {
          bulletsOn = true;
          setToolButtonState(bulletsButton, R.drawable.rich_button_bt_yes_new, bulletsOn);
        }
        // Bullets and numbers are shown as mutually exclusive: tapping bullets always clears the
        // numbers button, and the numbers case below does the reverse.
        numbersOn = false;
        setToolButtonState(numbersButton, R.drawable.rich_button_numbers_no_new, numbersOn);
        if (null != richEditor) {
          richEditor.setBullets();
        }
        break;
      case R.id.rl_color:
        // The color panel opens only after the keyboard has been dismissed; see hideKeyboardThen.
        hideKeyboardThen(v, this::showColorPanel);
        break;
      case R.id.rl_indent:
        if (null != richEditor) {
          richEditor.setIndent();
        }
        break;
      case R.id.rl_italic:
        if (italicOn) {
          italicOn = false;
          setToolButtonState(italicButton, R.drawable.rich_button_i_no_new, italicOn);
        } else {
          italicOn = true;
          setToolButtonState(italicButton, R.drawable.rich_button_i_yes_new, italicOn);
        }
        if (null != richEditor) {
          richEditor.setItalic();
        }
        break;
      case R.id.rl_keyboard:
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
          // Works as a toggle: it hides the keyboard if shown; otherwise it closes both panels and
          // forces the keyboard up for the editor.
          if (keyboardWatchLayout.isKeyboardShown()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
          } else {
            fontStylePanel.setVisibility(View.GONE);
            fontContentPanel.setVisibility(View.GONE);
            imm.showSoftInput(richEditor, InputMethodManager.SHOW_FORCED);
          }
        }
        break;
      case R.id.rl_numbers:
        if (numbersOn) {
          numbersOn = false;
          setToolButtonState(numbersButton, R.drawable.rich_button_numbers_no_new, numbersOn);
        } else {
          numbersOn = true;
          setToolButtonState(numbersButton, R.drawable.rich_button_numbers_yes_new, numbersOn);
        }
        bulletsOn = false;
        setToolButtonState(bulletsButton, R.drawable.rich_button_bt_no_new, bulletsOn);
        if (null != richEditor) {
          richEditor.setNumbers();
        }
        break;
      case R.id.rl_outdent:
        if (null != richEditor) {
          richEditor.setOutdent();
        }
        break;
      case R.id.rl_redo:
        if (null != richEditor) {
          richEditor.redo();
        }
        break;
      case R.id.rl_rich_text_camera:
        // The panels are closed once the keyboard is down, while the picker opens at once without
        // waiting for that delay.
        hideKeyboardThen(v, this::hidePanels);
        openCameraPicker();
        break;
      case R.id.rl_rich_text_content:
        hideKeyboardThen(v, this::showSizePanel);
        break;
      // Unlike bold, italic and underline, strike-through keeps no flag, so its button changes
      // only through updateToolbarState.
      case R.id.rl_strike_through:
        if (null != richEditor) {
          richEditor.setStrikeThrough();
        }
        break;
      case R.id.rl_underline:
        if (underlineOn) {
          underlineOn = false;
          setToolButtonState(underlineButton, R.drawable.rich_button_u_no_new, underlineOn);
        } else {
          underlineOn = true;
          setToolButtonState(underlineButton, R.drawable.rich_button_u_yes_new, underlineOn);
        }
        if (null != richEditor) {
          richEditor.setUnderline();
        }
        break;
      case R.id.rl_undo:
        if (null != richEditor) {
          richEditor.undo();
        }
        break;
      case R.id.layout_title_bar_back:
        if (keyboardWatchLayout.isKeyboardShown()) {
          InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          if (imm1 != null) {
            imm1.hideSoftInputFromWindow(keyboardWatchLayout.getWindowToken(), 0);
          }
        }
        // An unchanged editor closes without asking. Any difference from originalHtml brings up
        // the save/discard dialog.
        String cur = richEditor.getHtml();
        if (originalHtml.equals(cur)) {
          finishWithAnim();
        } else {
          DialogUtil.showNoTitleTwoButtonDialog(this,
              saveConfirmText, "保存", "不了", this::saveAndExit, this::exitWithoutSaving);
        }
        break;
      case R.id.btn_title_bar_skip:
        if (keyboardWatchLayout.isKeyboardShown()) {
          InputMethodManager imm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          if (imm1 != null) {
            imm1.hideSoftInputFromWindow(keyboardWatchLayout.getWindowToken(), 0);
          }
        }
        // The keyboard is hidden first, then the same save path runs that the dialog's "save"
        // choice reaches through saveAndExit.
        submitContent();
        break;
    }

  }

  private void exitWithoutSaving(View v) {
    finishWithAnim();
  }

  private void saveAndExit(View v) {
    // Saving from the dialog goes through the save-button case of onClick, so it passes the same
    // keyboard handling and checks.
    onClick(skipButton);
  }

  private void showColorPanel(View v) {
    fontStylePanel.setVisibility(View.VISIBLE);
    fontContentPanel.setVisibility(View.GONE);
  }

  private void showSizePanel(View v) {
    fontStylePanel.setVisibility(View.GONE);
    fontContentPanel.setVisibility(View.VISIBLE);
  }

  private void hidePanels(View v) {
    fontStylePanel.setVisibility(View.GONE);
    fontContentPanel.setVisibility(View.GONE);
  }

  /**
   * Validates, then starts the save chain: plain text is taken by rendering the HTML into
   * textCountView and reading it back, so tags and entities do not count toward length.
   */
  private void submitContent() {
    String html = richEditor.getHtml();
    textCountView.setText(Html.fromHtml(html));
    String text = textCountView.getText().toString().trim();

    // Empty text is accepted only when the HTML holds an <hr> element.
    if (CommonUtils.isBlank(text) && !html.contains("<hr")) {
      ToastUtils.showToast(this, "内容不能为空");
      return;
    }

    // One character alone is rejected, e.g. "a", but "a" with an <img> or <hr> passes.
    if (text.length() < 2 && !html.contains("<img") && !html.contains("<hr")) {
      ToastUtils.showToast(this, "请输入至少2个文字");
      return;
    }

    showLoading(false);
    // Image scanning runs on the IO scheduler and its signals arrive on the main thread. An onNext
    // of 1 means the HTML was blank; onCompleted means pendingImages is filled and uploads can
    // start.
    Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
      extractImagesAsync(html, subscriber);
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Object>() {
          @Override
          public void onNext(Object resultCode) {
            handleResult((Integer) resultCode);
          }

          @Override
          public void onCompleted() {
            dismissLoading();
            // Uploads begin only on completion. The blank-HTML path emits onNext without
            // completing, so it stops at the error dialog.
            uploadNextImage(html);
          }

          @Override
          public void onError(Throwable e) {
            e.printStackTrace();
          }

          public void handleResult(Integer resultCode) {
            if (resultCode == 1) {
              dismissLoading();
              DialogUtil.showErrorHint(EditRichTextFormActivity.this, "修改的内容不能为空", "我知道了");
              return;
            }
          }
        });
  }

  /**
   * Emits 1 for blank HTML and returns without completing. Otherwise it fills pendingImages and
   * completes.
   */
  private void extractImagesAsync(String html, Subscriber subscriber) {
    LogUtils.log("开始", html);
    if (CommonUtils.isBlank(html)) {
      subscriber.onNext(1);
      return;
    }
    collectImageSources(html);

    subscriber.onCompleted();
  }

  private void collectImageSources(String html) {
    Matcher hm = Pattern.compile("(<img.*src\\s*(.*?)[^>]*?>)", Pattern.CASE_INSENSITIVE).matcher(html);
    while (hm.find()) {
      String img = hm.group();
      Matcher m = Pattern.compile("src\\s*=\\s*\"?(.*?)(\"|>|\\s+)").matcher(img);
      while (m.find()) {
        String imgPath = m.group(1).trim();
        // An empty src such as src="" is skipped, so it is never queued.
        if (TextUtils.isEmpty(imgPath.trim())) {
          continue;
        }
        // Queued when the path holds the app's package name or is not already under
        // realmUrl. Images already on the server are left as they are.
        if (imgPath.contains("com.belnevex.pro.hudongba") || !imgPath.contains(ApiConfig.realmUrl)) {
          String imgName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
          // Only the last extension is stripped, e.g. "x.y.jpg" becomes "x.y". Names with no dot
          // are used whole.
          if (imgName.contains(".")) {
            imgName = imgName.substring(0, imgName.lastIndexOf("."));
          }
          pendingImages.put(imgName, imgPath);
        }
      }
    }
  }

  /**
   * Handles one queued image per call and recurses, directly or from the upload callback, until
   * the queue is empty. It then rewrites the HTML and returns the result.
   */
  private void uploadNextImage(String html) {
    if (pendingImages.size() > 0) {
      // Always takes the oldest remaining entry, so images upload in the order they appear in the
      // HTML.
      Map.Entry<String, String> entry = pendingImages.entrySet().iterator().next();
      String url = entry.getKey();
      String path = entry.getValue();
      // The image name was already uploaded during this activity, so no request is made: the
      // stored server path is reused from "/upload" onward, e.g. ".../upload/a.jpg" becomes
      // "/upload/a.jpg".
      if (serverUrls.get(url) != null) {
        uploadedImages.put(url, path);
        String serverurl = serverUrls.get(url);
        String serverpath = serverurl.substring(serverurl.indexOf("/upload"));
        uploadedPaths.put(url, serverpath);
        showLoading(false);
        pendingImages.remove(url);
        // The entry is removed before recursing, so each call shrinks the queue and the recursion
        // ends.
        uploadNextImage(html);
      } else {
        showLoading(false);
        // No known server path: the upload's success callback continues the chain. A failed or
        // blank-path upload leaves the entry queued and the chain stops there.
        uploadImage(url, path, html);
      }
    } else {
      dismissLoading();

      // Every local path with a server path is replaced throughout the HTML with String.replace.
      // Each occurrence of the same path changes, including repeats of one image.
      for (Map.Entry<String, String> entry : uploadedImages.entrySet()) {
        try {
          String url = entry.getKey();
          String path = entry.getValue();
          if (uploadedPaths.containsKey(url)) {
            String serverpath = uploadedPaths.get(url);
            html = html.replace(path, serverpath);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      LogUtils.log("", "content:" + html);

      // richSource decides which field carries the edited HTML: "3" uses partyContent, any other
      // value updates elementEntity.name.
      if (richSource.equals("3")) {
        partyContent = html;
      } else {
        elementEntity.name = html;
      }

      Intent intent = new Intent();

      if (richSource.equals("3")) {
        intent.putExtra("party_content", partyContent);
      } else {
        intent.putExtra("commonElementListEntity", elementEntity);
      }

      intent.putExtra("rich_from", richSource);
      // The caller reads the same extra key it sent in, and "rich_from" is echoed back so it can
      // tell the two forms apart.
      setResult(10202, intent);
      finishWithAnim();
    }
  }

  /**
   * Uploads one local file as Base64 and, on a non-blank server path, records it under the image
   * name and moves on to the next queued image.
   */
  private void uploadImage(final String url, final String path, final String html) {
    String name = FileUtil.toFileName(path);
    new ImageUploadService().upload(path, FileBase64Util.encodeFileToBase64(path), new GenericCallback<UpLoadImageEntity>() {
      @Override
      public void onComplete() {
        // onComplete shows the loading indicator again; whether it runs before or after onSuccess
        // depends on ImageUploadService.
        showLoading(true);
      }

      @Override
      public void onError(ResultErrorEntity resultErrorEntity) {
        dismissLoading();
        showError(resultErrorEntity);
      }

      @Override
      public void onMessage(String message) {
        dismissLoading();
      }

      @Override
      public void onSuccess(UpLoadImageEntity data) {
        dismissLoading();
        LogUtils.log("", data.path + "--" + data.url);
        // A blank returned path is treated as no result: nothing is recorded and the chain does
        // not continue.
        if (CommonUtils.isNotBlank(data.path)) {
          uploadedImages.put(url, path);
          pendingImages.remove(url);
          // The same prefixed path goes into both maps. uploadedPaths feeds the replacement in
          // this save, while serverUrls lets a later save reuse it.
          uploadedPaths.put(url, ApiConfig.emptyDefault + data.path);
          serverUrls.put(url, ApiConfig.emptyDefault + data.path);
          uploadNextImage(html);
        }
      }
    });
  }

  /**
   * Runs after an alignment change: an empty document is focused so the command has somewhere to
   * apply, then the editor is asked to report its styles again.
   */
  private void normalizeEditor() {
    String html = richEditor.getHtml();
    if (CommonUtils.isBlank(html)) {
      richEditor.focusEditor();
    }
    richEditor.refreshDecoration();
  }

  /**
   * Runs the listener only after the keyboard is gone. If hiding actually closed a keyboard, it
   * waits 500 ms for it to slide away; if none was open, it runs at once. Without an input service
   * the listener never runs.
   */
  private void hideKeyboardThen(final View view, final View.OnClickListener onClickListener) {
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    if (imm != null) {
      if (imm.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
        //等键盘收起后再执行
        new Handler().postDelayed(() -> dispatchClick(onClickListener, view), 500);
      } else {
        if (onClickListener != null) {
          onClickListener.onClick(view);
        }
      }
    }
  }

  /**
   * Static helper for the delayed path; it ignores a null listener like the direct path does.
   */
  private static void dispatchClick(View.OnClickListener onClickListener, View view) {
    if (onClickListener != null) {
      onClickListener.onClick(view);
    }
  }

  private void openCameraPicker() {
    // The camera target file is named from the current millisecond time under DCIM/Camera on
    // external storage, so each capture gets a new name.
    String timestamp = "camera_" + System.currentTimeMillis();
    File file = new File(Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera",
        timestamp + ".jpg");
    photoPicker.show(rootView, file, 9, true, false, null);
    // The callback is set right after show; results return through onActivityResult and
    // onRequestPermissionsResult, which forward to the picker.
    photoPicker.setCallback(new PhotoPicker.PhotoPickerCallback() {
      @Override
      public void onStart() {
        showLoading(false);
      }

      @Override
      public void onPhotoResult(String selectedPhoto, String filePath) {

        // A blank single result means no photo. The second argument is then shown to the user as a
        // toast.
        if (!CommonUtils.isBlank(selectedPhoto)) {
          ArrayList<String> image = new ArrayList<>();
          image.add(selectedPhoto);
          insertImages(image);
        } else {
          showToast(filePath, Toast.LENGTH_SHORT);
        }
        dismissLoading();
      }

      @Override
      public void onPhotosResult(ArrayList<String> sendPhotosList, String filePaht) {
        // The multi-photo result can carry both a message and photos; the message is toasted and
        // any photos are still inserted.
        if (!CommonUtils.isBlank(filePaht)) {
          showToast(filePaht, Toast.LENGTH_SHORT);
        }

        if (sendPhotosList != null && sendPhotosList.size() > 0) {
          insertImages(sendPhotosList);
        }
        dismissLoading();
      }
    });
  }

  /**
   * Each path becomes an <img> in the editor with alt text "图片". These local paths are the sources
   * that collectImageSources later queues for upload.
   */
  protected void insertImages(ArrayList<String> imageList) {
    if (imageList == null || imageList.size() <= 0) {
      return;
    }
    for (int i = 0; i < imageList.size(); i++) {
      if (null != richEditor) {
        richEditor.insertImage(imageList.get(i), "图片");
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // With the keyboard up, Back hides it, yet the key event is still passed to the superclass.
    if (keyCode == KeyEvent.KEYCODE_BACK && keyboardWatchLayout.isKeyboardShown()) {
      // 隐藏键盘
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(keyboardWatchLayout.getWindowToken(), 0);
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    photoPicker.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The web editor is detached and destroyed, then the on-disk web caches are cleared. A failure
   * in either step is printed and does not escape onDestroy.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    try {
      if (null != richEditor) {
        richEditor.setVisibility(View.GONE);
        richEditor.removeAllViews();
        richEditor.destroy();
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
        clearWebCache();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Deletes the WebView databases and the cache and app-data directories by name. Only directories
   * that exist are deleted, and errors from each group are caught separately, so a failure in one
   * group does not skip the other.
   */
  public void clearWebCache() {
    try {
      deleteDatabase("webview.db");
      deleteDatabase("webviewCache.db");
    } catch (Exception e) {
      e.printStackTrace();
    }
    File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/webcache");
    File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
    File webviewDir = getDir("webview", Context.MODE_PRIVATE);
    try {
      if (webviewCacheDir.exists()) {
        FileUtil.deleteFile(webviewCacheDir);
      }
      if (appCacheDir.exists()) {
        FileUtil.deleteFile(appCacheDir);
      }
      if (webviewDir.exists()) {
        FileUtil.deleteFile(webviewDir);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same unsaved-change check as the title bar back button: the keyboard is hidden, then the
   * activity finishes directly if the HTML matches originalHtml, or asks first.
   */
  @Override
  public void onBackPressed() {
    if (keyboardWatchLayout.isKeyboardShown()) {
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      if (imm != null) {
        imm.hideSoftInputFromWindow(keyboardWatchLayout.getWindowToken(), 0);
      }
    }
    String cur = richEditor.getHtml();
    if (originalHtml.equals(cur)) {
      finishWithAnim();
    } else {
      DialogUtil.showNoTitleTwoButtonDialog(this, saveConfirmText, "保存", "不了",
          this::onBackSaveConfirmed, this::onBackExitConfirmed);
    }
  }

  private void onBackExitConfirmed(View v) {
    finishWithAnim();
  }

  private void onBackSaveConfirmed(View v) {
    // The save choice reuses the save-button path in onClick, so it runs the same length checks
    // and image uploads before finishing.
    onClick(skipButton);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Permission results are forwarded to the picker, which needs them for camera or storage
    // access; the null check covers callbacks that arrive before onCreate has built it.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (photoPicker != null) {
      photoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }
}
