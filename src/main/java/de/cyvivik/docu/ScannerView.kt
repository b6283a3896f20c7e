/*
 * Hosts a barcode scanner as a layout view. Attaching it either requests camera permission or
 * builds the scanner: initView fetches the library's shared decoder, license and camera, trims the
 * enabled symbologies and adds the camera preview. Capture and decoding start only when license
 * activation calls back into onActivationResult. Each decoded result turns decoding off and hands
 * the first barcode's text to onCodeScanned. The decoding and torch flags are stored while the
 * scanner is not built and applied at the next activation, and initCompleted keeps the lateinit
 * fields from being read before initView assigns them.
 */
package de.cyvivik.docu

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.quasavex.CDCamera
import com.quasavex.CDDecoder
import com.quasavex.CDDevice
import com.quasavex.CDLicense
import com.quasavex.CDLicenseResult
import com.quasavex.CDResult
import com.quasavex.callbacks.CDDecoderLibraryCallback
import com.quasavex.callbacks.CDLicenseResultCallback
import com.quasavex.symbologies.linearBarcodes.Codabar
import com.quasavex.symbologies.linearBarcodes.Code11
import com.quasavex.symbologies.linearBarcodes.Code128
import com.quasavex.symbologies.linearBarcodes.Code32
import com.quasavex.symbologies.linearBarcodes.Code39
import com.quasavex.symbologies.linearBarcodes.Code93
import com.quasavex.symbologies.linearBarcodes.EAN13
import com.quasavex.symbologies.linearBarcodes.EAN8
import com.quasavex.symbologies.linearBarcodes.GS1DataBar14
import com.quasavex.symbologies.linearBarcodes.HongKong2Of5
import com.quasavex.symbologies.linearBarcodes.MSIPlessey
import com.quasavex.symbologies.linearBarcodes.Plessey
import com.quasavex.symbologies.linearBarcodes.Telepen
import com.quasavex.symbologies.linearBarcodes.Trioptic
import com.quasavex.symbologies.linearBarcodes.UPCA
import com.quasavex.symbologies.linearBarcodes.UPCE
import com.quasavex.symbologies.matrixBarcodes.Aztec
import com.quasavex.symbologies.matrixBarcodes.DataMatrix
import com.quasavex.symbologies.matrixBarcodes.DotCode
import com.quasavex.symbologies.matrixBarcodes.GoCode
import com.quasavex.symbologies.matrixBarcodes.GridMatrix
import com.quasavex.symbologies.matrixBarcodes.MaxiCode
import com.quasavex.symbologies.matrixBarcodes.QRCode
import com.quasavex.symbologies.postalCodes.AustraliaPost
import com.quasavex.symbologies.postalCodes.CanadaPost
import com.quasavex.symbologies.postalCodes.DutchPost
import com.quasavex.symbologies.postalCodes.JapanPost
import com.quasavex.symbologies.postalCodes.KoreaPost
import com.quasavex.symbologies.postalCodes.RoyalMail
import com.quasavex.symbologies.postalCodes.UspsIntelligentMail
import com.quasavex.symbologies.postalCodes.UspsPlanet
import com.quasavex.symbologies.postalCodes.UspsPostnet
import com.quasavex.symbologies.stackedBarcodes.CodablockF
import com.quasavex.symbologies.stackedBarcodes.Code49
import com.quasavex.symbologies.stackedBarcodes.CompositeCode
import com.quasavex.symbologies.stackedBarcodes.PDF417

/**
 * The attach check and the permission request both read this array, so a permission added here is
 * both checked and requested.
 */
internal val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

/**
 * onRequestPermissionsResult ignores results that carry any other request code.
 */
internal const val REQUEST_CODE_PERMISSIONS = 10

class ScannerView : ConstraintLayout, CDDecoderLibraryCallback, CDLicenseResultCallback {

    /**
     * Both library fields are assigned only in initView; reading them earlier throws, which is why
     * every caller checks initCompleted first.
     */
    private lateinit var mCortexDecoderLibrary: CDCamera
    private lateinit var mDecoder: CDDecoder
    /**
     * True from the end of initView until the next detach; attach and permission handling test it
     * so initView does not run twice for one attachment.
     */
    private var initCompleted = false
    private var decodingEnabled = true
    private var torchEnabled = false

    /**
     * Replaced on each initView with the view returned by startPreview; setDecodingEnabled(true)
     * removes the current one before initView adds a new one.
     */
    lateinit var mCameraPreview: View
    /**
     * The owner must assign this before the first barcode is decoded, because getCDResult calls it
     * and an unassigned lateinit property throws.
     */
    lateinit var onCodeScanned: (String) -> Unit

    fun setDecodingEnabled(decodingEnabled: Boolean) {
        // Before initView or after detach the value is only kept; onActivationResult applies it.
        this.decodingEnabled = decodingEnabled
        if (!initCompleted) return
        // Re-enabling rebuilds the whole scanner, so decoding resumes only after license
        // activation calls onActivationResult again, with a new preview in place of the old one.
        if (decodingEnabled) {
            removeView(mCameraPreview)
            initView()
        } else {
            // Disabling stops capture and decoding but leaves the preview in the layout.
            mCortexDecoderLibrary.setHighLightBarcodes(true)
            mCortexDecoderLibrary.setVideoCapturing(false)
            mDecoder.setDecoding(false)
        }
    }

    fun setTorchEnabled(torchEnabled: Boolean) {
        // Before initView or after detach the value is only kept; onActivationResult applies it.
        this.torchEnabled = torchEnabled
        if (!initCompleted) return
        if (torchEnabled) {
            mCortexDecoderLibrary.setTorch(CDCamera.CDTorch.on)
        } else {
            mCortexDecoderLibrary.setTorch(CDCamera.CDTorch.off)
        }
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A re-attach after a detach finds initCompleted false and builds the scanner again.
        if (allPermissionsGranted()) {
            if (!initCompleted) {
                initView()
            }
        } else {
            // The cast requires the view's context to be an Activity. The result goes to that
            // Activity, which has to pass it on to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                context as Activity,
                REQUIRED_PERMISSIONS,
                REQUEST_CODE_PERMISSIONS
            )
        }
    }

    private fun initView() {
        // Getting the instance of the decoding.
        mDecoder = CDDecoder.shared(context.applicationContext)
        // This registration is what routes decoded results into getCDResult; onDetachedFromWindow
        // clears it again.
        mDecoder.setCallback(this)

        // Getting the instance of the license and the camera.
        val license = CDLicense.shared(context.applicationContext)
        // Camera and decoder are both assigned before activateLicense, because the activation
        // callback reads both fields.
        mCortexDecoderLibrary = CDCamera.shared(context.applicationContext)
        mDecoder.source = CDDecoder.CDDecodeMode.camera

        // Setting the vibration mode.
        CDDevice.shared().vibration = true

        // Setting the license to the specific customer.
        license.setCustomerID("YOUR_CUSTOMER_ID")
        license.activateLicense(
            "YOUR_LICENSE_KEY",
            this
        )

        // Adding the CCT preview to the UI.
        mCameraPreview = mCortexDecoderLibrary.startPreview()

        // Selecting the enabled symbologies.
        disableUnusedSymbologies()

        addView(mCameraPreview)
        mCortexDecoderLibrary.decoderTimeLimitInMilliseconds(50)

        // Set last, so until this point the setters only store their flags.
        initCompleted = true
    }

    /**
     * The owning Activity must forward its permission results here; a grant starts the scanner,
     * and only a toast is shown on denial.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // The decision comes from the current permission state, not from grantResults. A
            // denial therefore only shows the toast, and the scanner stays unbuilt until a later
            // grant or attach.
            if (!allPermissionsGranted()) {
                Toast.makeText(
                    context, "Permissions not granted by the user.", Toast.LENGTH_SHORT
                ).show()
            } else if (!initCompleted) {
                initView()
            }
        }
    }

    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Stopping the preview and decoding, letting go of the shared decoder and clearing the flag
     * means the next attach builds everything again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Without the permission nothing was set up.
        if (!initCompleted) return

        // The preview view itself stays in the layout; it is removed only by
        // setDecodingEnabled(true).
        mCortexDecoderLibrary.stopPreview()
        mDecoder.decoding = false
        mDecoder.setCallback(null)
        initCompleted = false
    }

    /**
     * Makes sure Data Matrix and QR code are enabled and, if EAN-13 or UPC-A is enabled,
     * disables all other code formats to get a better read rate.
     */
    private fun disableUnusedSymbologies() {
        val ctx = context.applicationContext
        // Make sure Data Matrix and QR code are enabled.
        if (!DataMatrix().getDataMatrix(ctx) || !QRCode().getQR(ctx)) {
            DataMatrix().setDataMatrix(ctx, true)
            QRCode().setQR(ctx, true)
        }

        // Checking if other code formats are still enabled.
        if (EAN13().getEAN13(ctx) || UPCA().getUPCA(ctx)) {
            AustraliaPost().setAustraliaPost(ctx, false)
            Aztec().setAztec(ctx, false)
            CanadaPost().setCanadaPost(ctx, false)
            Codabar().setCodabar(ctx, false)
            CodablockF().setCodablockF(ctx, false)
            Code11().setCode11(ctx, false)
            Code128().setCode128(ctx, false)
            Code32().setCode32(ctx, false)
            Code39().setCode39(ctx, false)
            Code49().setCode49(ctx, false)
            Code93().setCode93(ctx, false)
            CompositeCode().setCompositeCode(ctx, false)
            DotCode().setDotCode(ctx, false)
            DutchPost().setDutchPost(ctx, false)
            EAN13().setEAN13(ctx, false)
            EAN8().setEAN8(ctx, false)
            GoCode().setGoCode(ctx, false)
            GridMatrix().setGridMatrix(ctx, false)
            GS1DataBar14().setGS1Databar14(ctx, false)
            HongKong2Of5().setHongKong2Of5(ctx, false)
            JapanPost().setJapanPost(ctx, false)
            KoreaPost().setKoreaPost(ctx, false)
            MaxiCode().setMaxiCode(ctx, false)
            MSIPlessey().setMSIPlessey(ctx, false)
            PDF417().setPDF417(ctx, false)
            Plessey().setPlessey(ctx, false)
            RoyalMail().setRoyalMail(ctx, false)
            Telepen().setTelepen(ctx, false)
            Trioptic().setTrioptic(ctx, false)
            UPCA().setUPCA(ctx, false)
            UPCE().setUPCE(ctx, false)
            UspsIntelligentMail().setUspsIntelligentMail(ctx, false)
            UspsPlanet().setUspsPlanet(ctx, false)
            UspsPostnet().setUspsPostnet(ctx, false)
        }
    }


    /**
     * The camera starts with the torch as last set, and decoding unless the decodingEnabled prop
     * is false, whatever the license result is; the result is not inspected.
     */
    override fun onActivationResult(cdLicenseResult: CDLicenseResult) {
        // These calls apply the flags stored by setDecodingEnabled and setTorchEnabled, which only
        // store values while initCompleted is false.
        mCortexDecoderLibrary.setHighLightBarcodes(true)
        mCortexDecoderLibrary.setVideoCapturing(true)
        mCortexDecoderLibrary.setTorch(if (torchEnabled) CDCamera.CDTorch.on else CDCamera.CDTorch.off)
        mDecoder.decoding = decodingEnabled
    }

    override fun onDeviceIDResult(result: Int, deviceID: String?) {
        TODO("Not yet implemented")
    }

    override fun getCDResult(result: Array<out CDResult>?) {
        // A null or empty array is ignored. Otherwise decoding is switched off before the owner is
        // notified, only the first result's text is passed on, and the owner must call
        // setDecodingEnabled(true) to scan again.
        if (result != null && result.isNotEmpty()) {
            setDecodingEnabled(false)
            val barcodeResult = result[0]
            onCodeScanned(barcodeResult.barcodeData)
        }
    }

    override fun onError(message: String) {
    }

}
