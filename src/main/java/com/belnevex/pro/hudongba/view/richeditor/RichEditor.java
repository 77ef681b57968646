/*
 * Rich text editor built from a WebView that holds one contenteditable div and a small script
 * object RE. Each Java method turns a request into a call on RE and sends it through exec, which
 * queues scripts until the page finishes loading and then runs them in order with
 * evaluateJavascript. The page reports back through the RichEditorBridge interface. onHtml, sent
 * after input and after commands, stores the current HTML in contents. onState, sent after keys,
 * clicks and commands, passes the active formats to stateCheck, which builds a map for the
 * listener. Both callbacks are moved to the main thread before they touch any field.
 */
package com.belnevex.pro.hudongba.view.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 富文本编辑器：WebView里一个contenteditable的区域，格式命令交给document.execCommand，
 * 内容和光标处的格式通过JS接口回传
 */
public class RichEditor extends WebView {

    /**
     * 光标处的格式
     */
    public enum Type {
        BOLD,
        ITALIC,
        UNDERLINE,
        STRIKETHROUGH,
        ORDEREDLIST,
        UNORDEREDLIST,
        JUSTIFYCENTER,
        JUSTIFYFULL,
        JUSTIFYLEFT,
        JUSTIFYRIGHT,
        FORECOLOR,
        BACKCOLOR,
        FONTSIZE
    }

    /**
     * 格式变化回调：types的值为"类型&_&值"（颜色、字号带值）
     */
    public interface OnDecorationStateListener {
        void onStateChangeListener(String text, Map<Type, String> types);
    }

    /**
     * 页面加载完成回调
     */
    public interface AfterInitialLoadListener {
        void onAfterInitialLoad(boolean isReady);
    }

    /**
     * The state string sent to onState joins items with '|'. An active style appears as a bare
     * name such as BOLD, while a value is joined to its name with '&_&', e.g. FONTSIZE&_&16 for
     * the CSS pixel size under the caret.
     */
    private static final String EDITOR_HTML = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no\">"
            + "<style>html,body{margin:0;padding:0;}#editor{outline:0;min-height:100%;word-wrap:break-word;}"
            + "#editor:empty:before{content:attr(placeholder);color:#999;}img{max-width:100%;}</style>"
            + "</head><body><div id=\"editor\" contenteditable=\"true\"></div><script>"
            + "var RE={};RE.editor=document.getElementById('editor');"
            + "RE.setHtml=function(c){RE.editor.innerHTML=decodeURIComponent(c.replace(/\\+/g,'%20'));RE.callback();};"
            + "RE.callback=function(){RichEditorBridge.onHtml(RE.editor.innerHTML);};"
            + "RE.setBaseFontSize=function(s){RE.editor.style.fontSize=s;};"
            + "RE.setPadding=function(l,t,r,b){var s=RE.editor.style;s.paddingLeft=l;s.paddingTop=t;s.paddingRight=r;s.paddingBottom=b;};"
            + "RE.setBackgroundColor=function(c){document.body.style.backgroundColor=c;};"
            + "RE.setPlaceholder=function(p){RE.editor.setAttribute('placeholder',p);};"
            + "RE.setInputEnabled=function(e){RE.editor.contentEditable=String(e);};"
            + "RE.exec=function(cmd,val){document.execCommand(cmd,false,val==null?null:val);RE.callback();RE.enabledEditingItems();};"
            + "RE.setFontSize=function(size){document.execCommand('fontSize',false,'7');"
            + "var fs=RE.editor.getElementsByTagName('font');for(var i=fs.length-1;i>=0;i--){if(fs[i].size=='7'){"
            + "var sp=document.createElement('span');sp.style.fontSize=size+'px';sp.innerHTML=fs[i].innerHTML;"
            + "fs[i].parentNode.replaceChild(sp,fs[i]);}}RE.callback();RE.enabledEditingItems();};"
            + "RE.insertImage=function(url,alt){RE.exec('insertHTML','<img src=\"'+url+'\" alt=\"'+alt+'\"/><br/>');};"
            + "RE.focus=function(){var r=document.createRange();r.selectNodeContents(RE.editor);r.collapse(false);"
            + "var s=window.getSelection();s.removeAllRanges();s.addRange(r);RE.editor.focus();};"
            + "RE.enabledEditingItems=function(){var items=[];var cmds={bold:'BOLD',italic:'ITALIC',underline:'UNDERLINE',"
            + "strikeThrough:'STRIKETHROUGH',insertOrderedList:'ORDEREDLIST',insertUnorderedList:'UNORDEREDLIST',"
            + "justifyCenter:'JUSTIFYCENTER',justifyFull:'JUSTIFYFULL',justifyLeft:'JUSTIFYLEFT',justifyRight:'JUSTIFYRIGHT'};"
            + "for(var c in cmds){if(document.queryCommandState(c))items.push(cmds[c]);}"
            + "items.push('FORECOLOR&_&'+document.queryCommandValue('foreColor'));"
            + "items.push('BACKCOLOR&_&'+document.queryCommandValue('backColor'));"
            + "var s=window.getSelection();if(s.rangeCount>0){var n=s.getRangeAt(0).startContainer;if(n.nodeType==3)n=n.parentNode;"
            + "if(n.nodeType==1)items.push('FONTSIZE&_&'+parseInt(window.getComputedStyle(n).fontSize));}"
            + "RichEditorBridge.onState(items.join('|'));};"
            + "RE.editor.addEventListener('input',RE.callback);"
            + "RE.editor.addEventListener('keyup',RE.enabledEditingItems);"
            + "RE.editor.addEventListener('click',RE.enabledEditingItems);"
            + "</script></body></html>";

    /**
     * JavascriptInterface methods are called off the UI thread, so bridge calls are posted here
     * before they touch contents or call the listener.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Scripts issued before onPageFinished, held in call order and cleared once they have run.
     */
    private final List<String> pendingScripts = new ArrayList<>();
    private boolean isReady;
    /**
     * Last known HTML. setHtml writes it at once and the page's onHtml callback replaces it later;
     * it starts empty, so getHtml returns an empty string before anything is set.
     */
    private String contents = "";
    private OnDecorationStateListener decorationStateListener;
    private AfterInitialLoadListener loadListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        // The name must match the RichEditorBridge object that the page script calls.
        addJavascriptInterface(new Bridge(), "RichEditorBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // isReady is set before the flush, so any exec triggered during the flush or by
                // the load listener runs directly instead of being queued.
                isReady = true;
                for (String script : pendingScripts) {
                    evaluate(script);
                }
                pendingScripts.clear();
                if (loadListener != null) {
                    loadListener.onAfterInitialLoad(true);
                }
            }
        });
        // The editor page comes from the string constant; the asset base URL lets relative paths
        // in inserted HTML resolve against the app's assets folder.
        loadDataWithBaseURL("file:///android_asset/", EDITOR_HTML, "text/html", "UTF-8", null);
    }

    private class Bridge {
        @JavascriptInterface
        public void onHtml(final String html) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    contents = html;
                }
            });
        }

        @JavascriptInterface
        public void onState(final String state) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    stateCheck(state);
                }
            });
        }
    }

    /**
     * Maps each item to its Type by the part before '&_&' but stores the whole item as the value,
     * so listeners split off values themselves. For example, "BOLD|FONTSIZE&_&16" maps BOLD to
     * "BOLD" and FONTSIZE to "FONTSIZE&_&16". Names with no matching Type are skipped, an empty
     * string gives an empty map, and a repeated name keeps the last item; the raw string is passed
     * along too.
     */
    private void stateCheck(String state) {
        Map<Type, String> types = new LinkedHashMap<>();
        for (String item : state.split("\\|")) {
            String name = item.split("&_&")[0];
            for (Type type : Type.values()) {
                if (type.name().equals(name)) {
                    types.put(type, item);
                }
            }
        }
        if (decorationStateListener != null) {
            decorationStateListener.onStateChangeListener(state, types);
        }
    }

    private void exec(String script) {
        if (pendingScripts == null) {
            // 父类构造中调用时编辑器还没建好
            return;
        }
        // RE exists only after the page has loaded, so scripts issued earlier wait for
        // onPageFinished.
        if (isReady) {
            evaluate(script);
        } else {
            pendingScripts.add(script);
        }
    }

    private void evaluate(String script) {
        evaluateJavascript(script, null);
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again; it's becomes 'it\'s'.
     */
    private static String quote(String text) {
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'") + "'";
    }

    private static String cssColor(int color) {
        // Drops the alpha and keeps the low 24 bits as six hex digits, e.g. 0xFF336699 becomes
        // #336699.
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public void setOnDecorationChangeListener(OnDecorationStateListener listener) {
        decorationStateListener = listener;
    }

    public void setOnInitialLoadListener(AfterInitialLoadListener listener) {
        loadListener = listener;
        // A listener registered after the page has loaded is called at once, so it still receives
        // the event.
        if (isReady && listener != null) {
            listener.onAfterInitialLoad(true);
        }
    }

    public void setHtml(String html) {
        if (html == null) {
            html = "";
        }
        try {
            // URLEncoder writes a space as '+' and a literal '+' as %2B, and the page turns '+'
            // back into %20 before decodeURIComponent. So "a b+c" travels as a+b%2Bc and arrives
            // as "a b+c". The encoded text holds no quotes or backslashes, so quote leaves it
            // unchanged.
            exec("RE.setHtml(" + quote(URLEncoder.encode(html, "UTF-8")) + ");");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Updated at once so getHtml returns the new text even while the script is still queued;
        // the page later replaces it with its own innerHTML form.
        contents = html;
    }

    public String getHtml() {
        return contents;
    }

    public void setPlaceholder(String placeholder) {
        exec("RE.setPlaceholder(" + quote(placeholder) + ");");
    }

    public void setEditorFontSize(int px) {
        exec("RE.setBaseFontSize('" + px + "px');");
    }

    public void setEditorBackgroundColor(int color) {
        // Sets both the view's background and the page body's background, the latter without
        // alpha.
        setBackgroundColor(color);
        exec("RE.setBackgroundColor('" + cssColor(color) + "');");
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // The same numbers are passed to the editor div as CSS px padding.
        exec("RE.setPadding('" + left + "px','" + top + "px','" + right + "px','" + bottom + "px');");
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Also switches contentEditable on the page, so a disabled editor stops accepting typed
        // text.
        exec("RE.setInputEnabled(" + enabled + ");");
    }

    public void focusEditor() {
        requestFocus();
        // RE.focus puts the caret at the end of the existing content before focusing the div.
        exec("RE.focus();");
    }

    public void refreshDecoration() {
        // Makes the page report the current formats to the decoration listener without waiting for
        // a key or a click.
        exec("RE.enabledEditingItems();");
    }

    private void command(String command) {
        // Runs the named execCommand with no value; the page then sends both the HTML and the
        // format state back.
        exec("RE.exec('" + command + "');");
    }

    public void undo() {
        command("undo");
    }

    public void redo() {
        command("redo");
    }

    public void setBold() {
        command("bold");
    }

    public void setItalic() {
        command("italic");
    }

    public void setUnderline() {
        command("underline");
    }

    public void setStrikeThrough() {
        command("strikeThrough");
    }

    public void setBullets() {
        command("insertUnorderedList");
    }

    public void setNumbers() {
        command("insertOrderedList");
    }

    public void setIndent() {
        command("indent");
    }

    public void setOutdent() {
        command("outdent");
    }

    public void setAlignLeft() {
        command("justifyLeft");
    }

    public void setAlignCenter() {
        command("justifyCenter");
    }

    public void setAlignRight() {
        command("justifyRight");
    }

    public void setAlignFull() {
        command("justifyFull");
    }

    public void setTextColor(int color) {
        exec("RE.exec('foreColor','" + cssColor(color) + "');");
    }

    public void setTextBackgroundColor(int color) {
        // A fully transparent colour is sent as 'transparent' to clear highlighting; any other
        // colour loses its alpha through cssColor.
        exec("RE.exec('hiliteColor','" + (Color.alpha(color) == 0 ? "transparent" : cssColor(color)) + "');");
    }

    /**
     * @param size 字号(px)
     */
    public void setFontSize(int size) {
        // The page applies execCommand size 7 as a marker, then swaps each size-7 font element for
        // a span of this many CSS pixels.
        exec("RE.setFontSize(" + size + ");");
    }

    public void insertImage(String url, String alt) {
        // The image goes in through insertHTML followed by a line break, so typing continues on a
        // new line below it.
        exec("RE.insertImage(" + quote(url) + "," + quote(alt) + ");");
    }
}
