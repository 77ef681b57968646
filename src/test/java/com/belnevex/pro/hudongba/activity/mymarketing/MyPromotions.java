package com.belnevex.pro.hudongba.activity.mymarketing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.api.service.callback.GenericCallback;
import app.api.service.entity.*;
import app.api.service.request.PublishFormApi;
import app.api.service.request2.SubmitPartyRequest;
import app.api.service.request2.WriteOffService;
import com.belnevex.pro.hudongba.*;
import com.belnevex.pro.hudongba.activity.TabMyMarketingActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import java.util.*;
import java.util.function.Consumer;
import org.robolectric.Robolectric;

/** The logged-in user's promotions, published through the app's own SubmitPartyRequest (2208), as the publish screens send them. */
public final class MyPromotions {
    private MyPromotions() {
    }

    /** An H5 promotion (type 1) whose page's form asks 姓名, 手机 and 性别. */
    public static ShareSettingEntity h5(String title) throws InterruptedException {
        CreationPartyEntity party = new CreationPartyEntity();
        party.title = title;
        party.promotionType = "1";
        party.proContent = title + "的活动内容";
        party.propertyList.add(new JoinOptionEntity("1", "姓名", "text"));
        party.propertyList.add(new JoinOptionEntity("1", "手机", "text"));
        party.propertyList.add(new JoinOptionEntity("0", "性别", "single_vote"));
        return publish(party);
    }

    /** A sign-up promotion (type 2): a form asking 姓名 and 手机, published as the sign-up form screen does (PublishFormApi). */
    public static ShareSettingEntity signUp(String title) throws InterruptedException {
        CreationFormEntity form = new CreationFormEntity();
        form.title = title;
        form.isPreview = "0";
        form.formElementList.add(element("13", "姓名"));
        form.formElementList.add(element("13", "手机"));
        form.formElementList.add(element("12", "提交"));
        return answer(cb -> new PublishFormApi().request("1", form, cb));
    }

    private static CommonElementListEntity element(String type, String name) {
        CommonElementListEntity element = new CommonElementListEntity(type, name, "", "0", "0");
        element.isNull = type.equals("13") ? "1" : "0";
        return element;
    }

    /** A lottery (type 3) drawn when {@code openLimit} people took part, one prize of {@code prizes}, as the lottery screen sends it. */
    public static ShareSettingEntity lottery(String title, int openLimit, int prizes) throws InterruptedException {
        CreationPartyEntity party = new CreationPartyEntity();
        party.title = title;
        party.isPreview = "0";
        party.className = "prize000";
        party.carouselImages = "[\"" + AppTestRunner.backend().realm() + "/files/lottery.png\"]";
        party.proContent = title + "的活动详情";
        party.shopName = "测试商家";
        party.shopMobile = "13930000000";
        party.openWay = "2";
        party.openLimit = String.valueOf(openLimit);
        party.propertyList.add(new JoinOptionEntity("1", "姓名", "text"));
        party.propertyList.add(new JoinOptionEntity("1", "手机", "text"));
        PrizeListEntity prize = new PrizeListEntity();
        prize.name = "一等奖";
        prize.totalNum = String.valueOf(prizes);
        prize.sendWay = "1";
        party.prizeList.add(prize);
        return publish(party);
    }

    public static ShareSettingEntity publish(CreationPartyEntity party) throws InterruptedException {
        return answer(cb -> new SubmitPartyRequest().submit(party, cb));
    }

    /** Runs one of the app's requests and waits for its answer (null when refused). */
    @SuppressWarnings("unchecked")
    public static <T> T answer(Consumer<GenericCallback<T>> request) throws InterruptedException {
        Object[] answer = {null, false};
        request.accept(new GenericCallback<T>() {
            @Override
            public void onSuccess(T result) {
                answer[0] = result;
                answer[1] = true;
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onMessage(String message) {
                answer[1] = true;
            }

            @Override
            public void onError(ResultErrorEntity error) {
                answer[1] = true;
            }
        });
        Screens.waitFor(() -> (Boolean) answer[1]);
        return (T) answer[0];
    }

    /** My marketing (the tab activity), turned to the tab of one kind ("H5", "报名", "抽奖") once its list arrived. */
    public static RecyclerView marketing(String kind) throws InterruptedException {
        TabMyMarketingActivity tab = Robolectric.buildActivity(TabMyMarketingActivity.class).setup().get();
        ((View) withText(tab.findViewById(R.id.tabs), kind).getParent()).performClick();
        RecyclerView list = tab.findViewById(kind.equals("H5") ? R.id.marketing_h5_recyclerView
                : kind.equals("报名") ? R.id.marketing_signUp_recyclerView : R.id.marketing_luckDraw_recyclerView);
        Screens.waitFor(() -> list.getAdapter().getItemCount() > 2);
        return list;
    }

    /** Taps a view (by id) in the row with that title. */
    public static void tap(RecyclerView list, String title, int id) throws InterruptedException {
        Screens.pause();
        row(list, title).findViewById(id).performClick();
        Screens.waitFor(() -> true);
    }

    /** The screen the list's activity starts next. */
    public static Intent started(RecyclerView list) throws InterruptedException {
        return Screens.settle((Activity) list.getContext());
    }

    public static List<String> titles(RecyclerView list) throws InterruptedException {
        return texts(list, R.id.text_content);
    }

    /** The texts one view (by id) of a list's rows shows, scrolling through it as a user does. */
    public static List<String> texts(RecyclerView list, int id) throws InterruptedException {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Screens.waitFor(() -> true);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView title = row == null ? null : row.itemView.findViewById(id);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row of a list with that title, scrolled into view (null if none). */
    public static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView text = row == null ? null : row.itemView.findViewById(R.id.text_content);
            if (text != null && text.getText().toString().equals(title)) {
                return row.itemView;
            }
        }
        return null;
    }

    /** A page the backend replacement serves (public pages, exported files). */
    public static String page(String url) throws java.io.IOException {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The row view of a list's item at that position (0 = first item), scrolled into view. */
    public static View rowView(RecyclerView list, int item) {
        list.scrollToPosition(item + 1);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(item + 1).itemView;
    }

    /** The first view under root showing exactly that text (null if none). */
    public static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the QR code an image view shows (needs native graphics). */
    public static String qrText(ImageView view) throws Exception {
        Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    /** A participant signs up on the public page; the ticket's write-off code (joinSign). */
    public static String join(ShareSettingEntity promotion, String... nameValues) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            values.put(nameValues[i], nameValues[i + 1]);
        }
        try {
            // by reflection: the backend's gson classes are not the sandbox's
            Object join = AppTestRunner.backend().getClass().getMethod("join", String.class, Map.class)
                    .invoke(AppTestRunner.backend(), promotion.promotionId36, values);
            return new org.json.JSONObject(join.toString()).getString("joinSign");
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw (RuntimeException) e.getCause();
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a ticket off through the app's own request (2506), as the write-off screens send it. */
    public static void writeOff(String joinSign) throws InterruptedException {
        MyPromotions.<String>answer(cb -> new WriteOffService().writeOff(joinSign, cb));
    }
}
