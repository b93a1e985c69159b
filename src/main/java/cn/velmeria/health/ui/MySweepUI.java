/*
 * Shows the user's name and avatar and a QR code that has the launcher icon drawn in its centre.
 * createSweep encodes text with ZXing at UTF-8 and the highest error-correction level. It paints
 * the dark modules black on a transparent bitmap, draws the icon over the middle sixth, and crops
 * the quiet zone. onCreate must compute the static qrSize in showUserInfo before setSweepIcon
 * reads it. Encoding failures are only printed.
 */
package cn.velmeria.health.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.avatar.AvatarImageView;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserInfoDisplayer;
import cn.velmeria.health.manager.account.UserPropertyManger;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/** 
 * 类描述：二维码
 */
public class MySweepUI extends BaseActivity implements HActionBar.OnActionBarClickListerner{
    
    private HActionBar actionBar;
    private ImageView sweepIconView;
    private TextView usernameView;
    private AvatarImageView avatarView;
    
    /**二维码大小*/
    private static int qrSize;
    private Bitmap qrBitmap;
    
    public static Bitmap createSweep(String url, int width, int height,
            Bitmap icon) throws WriterException {
        // High error correction leaves the code readable even though the centre is covered by the
        // icon.
        Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
        hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        BitMatrix bitMatrix = new MultiFormatWriter().encode(url,
                BarcodeFormat.QR_CODE, width, height, hst);
        int matrixWidth = bitMatrix.getWidth();
        int matrixHeight = bitMatrix.getHeight();
        // The array starts as zeros, so light modules stay fully transparent and only dark ones
        // are set to opaque black.
        int[] pixels = new int[matrixWidth * matrixHeight];
        int topX = 0;
        int topY = 0;
        boolean foundTop = false;
        // 下面这里按照二维码的算法，逐个生成二维码的图片，
        // 两个for循环是图片横列扫描的结果
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                if (bitMatrix.get(x, y)) {
                    if (!foundTop) {
                        topX = x;
                        topY = y;
                        foundTop = true;
                    }
                    pixels[y * matrixWidth + x] = 0xff000000;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight,
                Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);

        // The icon is scaled to one sixth of the matrix on each side, the same size as the target
        // rectangle below.
        icon = Bitmap.createScaledBitmap(icon, matrixWidth / 6, matrixHeight / 6, true);
        Canvas canvas = new Canvas(bitmap);

        // From 5/12 to 7/12 is a centred band one sixth wide: for 600 px this is 250 to 350.
        int sx = (int) (matrixWidth * 5.0f / 12.0f);
        int sy = (int) (matrixHeight * 5.0f / 12.0f);
        int ex = (int) (matrixWidth * 7.0f / 12.0f);
        int ey = (int) (matrixHeight * 7.0f / 12.0f);

        Paint p = new Paint();
        Rect subRect = new Rect(sx, sy, ex, ey);

        canvas.drawBitmap(icon, new Rect(0, 0, matrixWidth / 6, matrixHeight / 6), subRect,
                p);

        // Crops 5 px outside the first dark module, cutting the same amount from both sides of the
        // requested size: width 600 with topX 40 gives startX 35 and a crop 530 wide. There is no
        // crop when topX is 5 or less.
        int border = 5;
        if(topX > border) {
            int startX = topX - border;
            int startY = topY - border;
            if(startX >= 0 && startY >= 0) {
                bitmap = Bitmap.createBitmap(bitmap, startX, startY, width - startX * 2, height - startY * 2);
            }
        }
        return bitmap;
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysweepui);
        
        initViews();
        
        //显示用户信息及二维码
        showUserInfo();
        // On a WriterException the trace is printed and the image view keeps no QR image.
        try {
            setSweepIcon();
        } catch (WriterException e) {
            e.printStackTrace();
        }
        
    }
    
    private void showUserInfo() {
        // Screen width minus 65 dp, used for both sides of the QR code; it must be set before
        // setSweepIcon.
        qrSize = getResources().getDisplayMetrics().widthPixels - dipToPx(65.0F);
        BusinessCard businessCard = UserPropertyManger.getInstance().getBusinessCardFromLocal(PesLoginManager.getInstance().getUid());
        usernameView.setText(businessCard.getName());
        UserInfoDisplayer.DisplayParams params = new UserInfoDisplayer.DisplayParamsBuilder(PesLoginManager.getInstance().getUid()).setAvatarView(avatarView).apply();
        UserInfoDisplayer.getInstance().display(params);
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        actionBar= (HActionBar) findViewById(R.id.mySweepIpactionBar);
        sweepIconView = (ImageView) findViewById(R.id.mysweepui_sweepicon);
        avatarView = (AvatarImageView) findViewById(R.id.mysweep_avatar);
        usernameView = (TextView)findViewById(R.id.mysweep_username);
        actionBar.setOnActionBarClickListerner(this);
    }
    
    
    /**
     * 生成二维码
     * */
    public void setSweepIcon() throws WriterException {
        Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
        // Encodes a fixed string literal, not user data, with the launcher icon as the centre
        // logo.
        qrBitmap = createSweep("我的示例应用100001", qrSize, qrSize, logoBitmap);
        if(qrBitmap != null) {
            sweepIconView.setImageBitmap(qrBitmap);
        }
    }

    @Override
    public boolean onActionBarClickListener(int btnid) {
        switch (btnid) {
        case HActionBar.FUNCTION_BACK:
            finish();
            break;

        default:
            break;
        }
        // Returns false for every button id.
        return false;
    }

}
