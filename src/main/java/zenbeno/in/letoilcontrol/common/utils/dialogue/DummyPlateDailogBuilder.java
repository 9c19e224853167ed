/*
 * Shows a dialog with details taken from a scanned QR code model: the electrician's full name and
 * mobile number, the dealer's mobile number and, when a photo URL is present, an avatar image. All
 * text is filled in the constructor, so the dialog shows the model as it was at construction. Only
 * the OK button's click handling is left to the caller.
 */
package zenbeno.in.letoilcontrol.common.utils.dialogue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import zenbeno.in.letoilcontrol.model.DummyScannedQrCodeModel;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.letoile.myletoile.R;

public class DummyPlateDailogBuilder {
    private final Dialog dummyPlateDialog;
    private final Context context;
    private TextView electricianName, electricianNumber, dealerNumber;
    private CircleImageView imgvUserAvatar;
    private TextView txtViewOk;

    public DummyPlateDailogBuilder(Context context, DummyScannedQrCodeModel model) {
        this.context = context;
        dummyPlateDialog = new Dialog(context);
        dummyPlateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dummyPlateDialog.setCancelable(true);
        dummyPlateDialog.setContentView(R.layout.dummy_plate_dialog);


        //view element
        electricianName = dummyPlateDialog.findViewById(R.id.electricianName);
        electricianNumber = dummyPlateDialog.findViewById(R.id.electricianNumber);
        dealerNumber = dummyPlateDialog.findViewById(R.id.dealersNumber);
        imgvUserAvatar = dummyPlateDialog.findViewById(R.id.imgvUserAvatar);

        // set value
        electricianName.setText(model.getElectricianFname() + " " + model.getElectricianLname());
        electricianNumber.setText(model.getElectricianMobile());
        dealerNumber.setText(model.getDealerMobile());

        // ok btn
        txtViewOk = dummyPlateDialog.findViewById(R.id.txtViewOk);

        // An empty URL skips the image load, and the avatar keeps whatever the layout gives it.
        if (!model.getProfilePhotoUrl().isEmpty()) {
            // Picasso loads the image asynchronously and shows the placeholder until the download
            // finishes, then sets the result on the circular avatar view.
            Picasso.with(context).load(model.getProfilePhotoUrl()).placeholder(R.mipmap.img_image).into(imgvUserAvatar);

        }
    }

    public Dialog createDialog() {
        return dummyPlateDialog;
    }

    public void setListener(View.OnClickListener clickListener) {
        txtViewOk.setOnClickListener(clickListener);

    }
}
