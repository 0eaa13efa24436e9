/*
 * Builds, entirely in code, a payment form that shows one value per screen and steps through a
 * CheckoutConfig whose steps can include name, card, expiration, cvv, CPF, email and phone.
 * onCreateView reads the arguments into the controller and session, creates every input hidden,
 * has buildContentView style and stack them, and restores saved text. showFieldFor then shows only
 * the current step's view. Text changes, keyboard actions, picker changes and the button click go
 * to small helper classes built with this fragment, and the keyboard's Next/Go action ends in
 * submitForm. submitForm either advances a step or, on the last step, hands the card values to
 * CheckoutController. The ShaderFactory classes paint the flat fills of the rounded backgrounds.
 */
package br.com.obnelia.ps.library.picker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TextKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.obnelia.ps.library.PagSeguroRequest;
import br.com.obnelia.ps.library.config.CheckoutConfig;
import br.com.obnelia.ps.library.config.step.CharacterSet;
import br.com.obnelia.ps.library.config.step.Step;
import br.com.obnelia.ps.library.config.step.StepInfo;
import br.com.obnelia.ps.library.checkout.CardBrandDetector;
import br.com.obnelia.ps.library.checkout.CheckoutController;
import br.com.obnelia.ps.library.checkout.CheckoutSession;
import br.com.obnelia.ps.library.input.CpfEditText;
import br.com.obnelia.ps.library.input.PhoneEditText;
import br.com.obnelia.ps.library.util2.StringUtils;
import br.com.obnelia.ps.library.util2.UiUtils;

import java.util.Calendar;
import java.util.Date;

public class CardFormFragment extends Fragment {

    /**
     * Short Portuguese month names shown by monthPicker. Index 0 is January, which matches
     * Calendar.MONTH, so the picker's value is a 0-based month number and the current month can be
     * set on it directly.
     */
    private static final String[] MONTH_NAMES = new String[]{"Jan", "Fev", "Mar", "Abr", "Mai", "Jun", "Jul", "Ago", "Set", "Out", "Nov", "Dez"};
    private int spacingXL;
    private int logoWidth;
    private int maxWidth;

    /**
     * Never added to the layout and kept GONE; submitForm reads its text as the expiration month.
     * Like yearField, the pickers and payButton, it is package-private, so other classes in this
     * package can reach it.
     */
    EditText monthField;

    /**
     * Hidden companion of monthField, also never added to the layout; submitForm reads its text as
     * the expiration year.
     */
    EditText yearField;
    private LinearLayout expirationRow;
    private TextView labelView;
    private EditText cardField;
    private EditText nameField;
    /**
     * Disabled display field that starts with the text mm/yyyy; showFieldFor shows it together
     * with expirationRow on the expiration step.
     */
    EditText expirationField;
    NumberPicker yearPicker;
    NumberPicker monthPicker;
    private EditText cvvField;
    private EditText cpfField;
    private EditText emailField;
    private EditText phoneField;
    /**
     * Text field of the current step, or null on the expiration step. isValidInput casts it to
     * PhoneEditText or CpfEditText on those steps, so it must always be the field that
     * showFieldFor picked for the current step.
     */
    private EditText activeField;
    Button payButton;
    /**
     * Ordered steps and the current position. onCreateView creates it, trims it with
     * removeUnfilledSteps and resets it; restoreState may then replace it with the saved copy.
     */
    CheckoutConfig checkout;
    private int strokeWidth;
    private int cornerRadius;
    private int fieldPadding;
    private int headerPadding;
    /**
     * Controller, request, container id and session come from the arguments in initFromArguments;
     * brandDetector is created at the end of onCreateView.
     */
    private transient CheckoutController controller;
    private transient CardBrandDetector brandDetector;
    private transient PagSeguroRequest request;
    private transient int containerId;
    private transient CheckoutSession session;

    /**
     * One instance shared by all text fields; ImeSubmitListener validates the editor's text and
     * then calls submitForm.
     */
    private TextView.OnEditorActionListener editorActionListener = new ImeSubmitListener(this);

    /**
     * One watcher added to every text field, so a change in any of them reaches the same
     * FieldTextWatcher built with this fragment.
     */
    private TextWatcher textWatcher = new FieldTextWatcher(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns 15 year labels starting at the current year, so index i holds the current year plus
     * i; for a current year Y the labels run from Y to Y+14. yearPicker shows these labels and its
     * value is the index, so value 0 means this year.
     */
    final String[] yearOptions() {
        int current = Calendar.getInstance().get(Calendar.YEAR);
        String[] items = new String[15];
        for (int i = 0; i < 15; i++) {
            // Evaluated left to right: current + i is added as an int first and only then turned
            // into text, so Y with i = 3 gives the label for Y+3, not Y followed by 3.
            items[i] = current + i + "";
        }
        return items;
    }

    /**
     * Advances to and shows the next step when one remains; only on the last step does it send
     * anything. Only the card, name, month, year and cvv text go to submitCard, and month and year
     * come from the hidden monthField and yearField, not from the pickers.
     */
    final void submitForm() {
        if (checkout.hasNextStep()) {
            checkout.next();
            showFieldFor();
            return;
        }
        UiUtils.hideKeyboard(getActivity(), nameField);
        controller.submitCard(cardField.getText().toString(), nameField.getText().toString(), monthField.getText().toString(), yearField.getText().toString(), cvvField.getText().toString());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // saveState reads every view created in onCreateView, so this relies on the view having
        // been built.
        saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // ADJUST_RESIZE shrinks the window while the soft keyboard is open, so the form is laid
        // out above it. The same mode is applied again in onCreateView and by FocusEditTextTask.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * StateListDrawable uses the first entry whose states match, in the order they were added.
     * Pressed therefore wins over disabled, and the empty state list added last matches every
     * other case and gives the normal look.
     */
    private Drawable buildButtonBackground() {
        Drawable normal = buildGradient(Color.parseColor("#7FC342"), Color.parseColor("#4F9C3F"));
        // The same two colors with an alpha byte of 0x21 in front, so the disabled button is drawn
        // mostly transparent.
        Drawable disabled = buildGradient(Color.parseColor("#217FC342"), Color.parseColor("#214F9C3F"));
        // Pressed look: the one-layer variant, which is the end color alone, shifted down and
        // right by strokeWidth.
        Drawable tint = buildLayeredGradient(Color.parseColor("#7FC342"), Color.parseColor("#4F9C3F"), true);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, tint);
        drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    /**
     * Background for every input field: a white rounded rectangle with a light gray outline
     * strokeWidth wide. Above Gingerbread, a GradientDrawable with three equal white stops gives a
     * flat white fill with a real stroke.
     */
    private Drawable buildFieldBackground() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            GradientDrawable d = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.WHITE, Color.WHITE, Color.WHITE});
            d.setCornerRadius(this.cornerRadius);
            d.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            // The eight values are the x and y radii of the four corners in turn; with all of them
            // equal this gives the same rounding as setCornerRadius above.
            d.setCornerRadii(new float[]{this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius});
            d.setGradientCenter(0.0f, 0.0f);
            d.setStroke(this.strokeWidth, Color.LTGRAY);
            return d;
        }
        // Older platforms: a gray rounded rect with a white one inset by the stroke width on top
        RoundRectShape borderShape = new RoundRectShape(new float[]{this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius}, null, null);
        ShapeDrawable white = new ShapeDrawable(borderShape);
        white.setShaderFactory(new WhiteGradientFactory(this));
        ShapeDrawable gray = new ShapeDrawable(borderShape);
        gray.setShaderFactory(new GrayGradientFactory(this));
        // Layer order is drawing order: gray is drawn first and white over it.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{gray, white});
        drawable.setLayerInset(0, 0, 0, 0, 0);
        drawable.setLayerInset(1, this.strokeWidth, this.strokeWidth, this.strokeWidth, this.strokeWidth);
        return drawable;
    }

    /**
     * Two-layer variant, used for the normal and disabled button states.
     */
    private Drawable buildGradient(int startColor, int endColor) {
        return buildLayeredGradient(startColor, endColor, false);
    }

    /**
     * Paints two rounded shapes offset by strokeWidth. The fill, in endColor, is inset at top and
     * left; the layer in startColor is inset at bottom and right and drawn over it. For
     * strokeWidth 3 on a 100x40 button, the fill spans 3..100 by 3..40 and the top layer spans
     * 0..97 by 0..37, so endColor shows only as a 3-pixel edge along the bottom and right. With
     * buttonShape true only the fill is added, and layer 1 is never inset.
     */
    private Drawable buildLayeredGradient(int startColor, int endColor, boolean buttonShape) {
        RoundRectShape shape = new RoundRectShape(new float[]{this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius}, null, null);
        ShapeDrawable border = new ShapeDrawable(shape);
        border.setShaderFactory(new TintGradientFactory(this, startColor));
        ShapeDrawable fill = new ShapeDrawable(shape);
        fill.setShaderFactory(new TintBorderGradientFactory(this, endColor));
        LayerDrawable drawable = new LayerDrawable(buttonShape ? new Drawable[]{fill} : new Drawable[]{fill, border});
        drawable.setLayerInset(0, this.strokeWidth, this.strokeWidth, 0, 0);
        if (!buttonShape) {
            drawable.setLayerInset(1, 0, 0, this.strokeWidth, this.strokeWidth);
        }
        return drawable;
    }

    /**
     * Called with the fragment arguments, not a restored state. onCreateView calls into controller
     * and session straight after this, so the arguments must be present and carry "business" and
     * "pagSeguroContainer".
     */
    private void initFromArguments(Bundle arguments) {
        if (arguments != null) {
            this.containerId = arguments.getInt("pagSeguroContainer");
            this.request = (PagSeguroRequest) arguments.getParcelable("request");
            this.session = (CheckoutSession) arguments.getSerializable("business");
            // Runs on every onCreateView that has arguments, so each view creation builds and
            // starts a new CheckoutController from the session and container id.
            this.controller = new CheckoutController(this.session, getActivity(), this.containerId);
            this.controller.start();
        }
    }

    /**
     * Keys must match restoreState and initFromArguments.
     */
    private void saveState(Bundle outState) {
        if (outState != null) {
            // Saves the container id, the request, the text of every field, the checkout and the
            // session. The controller is not saved; it is rebuilt from the arguments.
            outState.putInt("pagSeguroContainer", this.containerId);
            outState.putParcelable("request", this.request);
            outState.putString("card", this.cardField.getText().toString());
            outState.putString("name", this.nameField.getText().toString());
            outState.putString("month", this.monthField.getText().toString());
            outState.putString("year", this.yearField.getText().toString());
            outState.putString("expiration", this.expirationField.getText().toString());
            outState.putString("email", this.emailField.getText().toString());
            outState.putString("phoneNumber", this.phoneField.getText().toString());
            outState.putString("cpf", this.cpfField.getText().toString());
            outState.putString("cvv", this.cvvField.getText().toString());
            outState.putSerializable("checkout", this.checkout);
            outState.putSerializable("business", this.session);
        }
    }

    /**
     * Runs after buildContentView, so each setText below passes through the shared text watcher.
     * The saved checkout and session replace the ones onCreateView just set up, and showFieldFor
     * then reads the saved checkout's current step. A missing key gives null text, which TextView
     * shows as empty.
     */
    private void restoreState(Bundle inState) {
        if (inState != null) {
            this.containerId = inState.getInt("pagSeguroContainer");
            this.request = (PagSeguroRequest) inState.getParcelable("request");
            this.cardField.setText(inState.getString("card"));
            this.nameField.setText(inState.getString("name"));
            this.monthField.setText(inState.getString("month"));
            this.yearField.setText(inState.getString("year"));
            this.expirationField.setText(inState.getString("expiration"));
            this.emailField.setText(inState.getString("email"));
            this.phoneField.setText(inState.getString("phoneNumber"));
            this.cpfField.setText(inState.getString("cpf"));
            this.cvvField.setText(inState.getString("cvv"));
            this.checkout = (CheckoutConfig) inState.getSerializable("checkout");
            this.session = (CheckoutSession) inState.getSerializable("business");
        }
    }

    /**
     * Runs after each step switch in showFieldFor and once more at the end of onCreateView.
     */
    void updateButtonState() {
        // Steps without a text field (expiration) can always proceed
        this.payButton.setEnabled(this.activeField != null && isValidInput(this.activeField.getText(), this.checkout.getCurrentStep()) || this.activeField == null);
    }

    /**
     * Fails at once when the step has a minimum above 0 that the text does not reach; with min 3,
     * the text ab is rejected. Otherwise the check depends on the step. An EMAIL character set
     * uses the email check, the phone step needs getMCDU to have length 4, the CPF step asks
     * CpfEditText.isValid, and every other step goes to isValidText. For phone and CPF the result
     * comes from activeField, so there the text only counts for the length test.
     */
    boolean isValidInput(CharSequence text, Step info) {
        if (info.getMin() <= 0 || text.length() >= info.getMin()) {
            // The character set is tested before the step kind, so any step whose type is EMAIL is
            // judged as an email.
            if (info.getType() == CharacterSet.EMAIL) {
                return StringUtils.isValidEmail(text);
            }
            if (info.getInfo() == StepInfo.PHONENUMBER) {
                return ((PhoneEditText) this.activeField).getMCDU().length() == 4;
            } else if (info.getInfo() == StepInfo.CPF) {
                return ((CpfEditText) this.activeField).isValid();
            } else {
                // Appending an empty string turns the CharSequence into a String.
                return StringUtils.isValidText(text + "");
            }
        }
        return false;
    }

    /**
     * Switches the UI to the checkout's current step: that step's view becomes VISIBLE and the
     * others GONE. For expiration activeField stays null, which updateButtonState always
     * treats as valid.
     */
    private void showFieldFor() {
        Step info = this.checkout.getCurrentStep();
        this.labelView.setText(info.getLabel() + ":");
        this.nameField.setVisibility(info.getInfo() == StepInfo.NAME ? View.VISIBLE : View.GONE);
        this.cardField.setVisibility(info.getInfo() == StepInfo.CARD ? View.VISIBLE : View.GONE);
        this.expirationField.setVisibility(info.getInfo() == StepInfo.EXPIRATION ? View.VISIBLE : View.GONE);
        this.expirationRow.setVisibility(info.getInfo() == StepInfo.EXPIRATION ? View.VISIBLE : View.GONE);
        this.cvvField.setVisibility(info.getInfo() == StepInfo.CVV ? View.VISIBLE : View.GONE);
        this.nameField.setVisibility(info.getInfo() == StepInfo.NAME ? View.VISIBLE : View.GONE);
        this.phoneField.setVisibility(info.getInfo() == StepInfo.PHONENUMBER ? View.VISIBLE : View.GONE);
        this.emailField.setVisibility(info.getInfo() == StepInfo.EMAIL ? View.VISIBLE : View.GONE);
        this.cpfField.setVisibility(info.getInfo() == StepInfo.CPF ? View.VISIBLE : View.GONE);
        // Cleared first, so any step that none of the branches below match, expiration included,
        // ends with no active field.
        this.activeField = null;
        if (info.getInfo() == StepInfo.NAME) {
            this.activeField = this.nameField;
        } else if (info.getInfo() == StepInfo.CARD) {
            this.activeField = this.cardField;
        } else if (info.getInfo() == StepInfo.CVV) {
            this.activeField = this.cvvField;
        } else if (info.getInfo() == StepInfo.EMAIL) {
            this.activeField = this.emailField;
        } else if (info.getInfo() == StepInfo.PHONENUMBER) {
            this.activeField = this.phoneField;
        } else if (info.getInfo() == StepInfo.CPF) {
            this.activeField = this.cpfField;
        } else if (info.getInfo() == StepInfo.EXPIRATION) {
            // expiration is entered with the pickers, so there is no active text field
        }
        // ImeSubmitListener reacts to exactly IME_ACTION_NEXT and IME_ACTION_GO, so change both
        // places together.
        if (this.activeField != null) {
            // Next while steps remain and Go on the last one; the same test sets the key label and
            // the button text.
            int action = this.checkout.hasNextStep() ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_GO;
            this.activeField.setImeOptions(action);
            this.activeField.setImeActionLabel(this.checkout.hasNextStep() ? "Próximo" : "Pagar", action);
            // The button label changes only in this branch, so on the expiration step it keeps
            // whatever text it last had.
            this.payButton.setText(this.checkout.hasNextStep() ? "Próximo" : "Pagar");
            this.activeField.requestFocus();
            // Posted with delay 0, so the keyboard is opened in a later message on the UI thread,
            // after the focus request above has been handled.
            this.activeField.postDelayed(new FocusEditTextTask(this, this.activeField), 0);
        } else {
            // The expiration step uses the pickers, so the keyboard is closed.
            UiUtils.hideKeyboard(getActivity(), this.nameField);
        }
        updateButtonState();
    }

    /**
     * Lays out a fixed view tree: a RelativeLayout holding the optional logo and a vertical
     * LinearLayout with the label, every step view, the picker row and the button. Equal-weight
     * empty spacers above the label and below the last field share the leftover height, so the
     * fields sit centered in the space above the button. The NAME and CARD steps are read without
     * a null check, so the checkout must contain both. The cvv, CPF, email and phone views are
     * added only when their step exists.
     */
    private View buildContentView() {
        RelativeLayout container = new RelativeLayout(getActivity());
        container.setBackgroundColor(0xFFF0F0F0);
        RelativeLayout.LayoutParams paramsHeader = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The logo is aligned to the parent's right edge and added only if its bitmap loads.
        paramsHeader.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView headerImage = new ImageView(getActivity());
        headerImage.setPadding(0, this.headerPadding, this.headerPadding, 0);
        Bitmap logo = UiUtils.loadBitmap(getActivity(), "logo_header");
        if (logo != null) {
            headerImage.setImageBitmap(logo);
            container.addView(headerImage, paramsHeader);
        }
        LinearLayout.LayoutParams paramsContentContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout contentContainer = new LinearLayout(getActivity());
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setLayoutParams(paramsContentContainer);
        contentContainer.setPadding(this.headerPadding, this.headerPadding, this.headerPadding, this.headerPadding);
        contentContainer.setGravity(Gravity.CENTER_VERTICAL);
        View spaceTop = new View(getActivity());
        // Height 0 with weight 1: this spacer takes half of the leftover height, and spaceBottom2
        // takes the other half.
        spaceTop.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        contentContainer.addView(spaceTop);
        this.labelView.setText(this.checkout.getCurrentStep().getLabel() + ":");
        this.labelView.setTypeface(UiUtils.loadTypeface(getActivity(), "roboto_light"));
        // In sp, so the label follows the user's font scale.
        this.labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
        this.labelView.setTextColor(0xFF666666);
        contentContainer.addView(this.labelView);
        View spaceBottom = new View(getActivity());
        // Fixed gap of fieldPadding between the label and the field.
        spaceBottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.fieldPadding));
        contentContainer.addView(spaceBottom);
        Step stepName = this.checkout.findStep(StepInfo.NAME);
        this.nameField.setInputType(stepName.getType().getInputType());
        // Typing is capped at the step's maximum length; setFilters replaces any filters the field
        // already had.
        this.nameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(stepName.getMax())});
        this.nameField.setTypeface(UiUtils.loadTypeface(getActivity(), "roboto_light"));
        // Key listener that turns every typed letter to upper case, with auto text off.
        this.nameField.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.CHARACTERS));
        this.nameField.setPadding(this.fieldPadding, this.fieldPadding, this.fieldPadding, this.fieldPadding);
        this.nameField.setTextColor(0xFF666666);
        // Each field gets a new drawable from buildFieldBackground, because a single Drawable
        // shared between views would share its bounds and state.
        this.nameField.setBackgroundDrawable(buildFieldBackground());
        this.nameField.setOnEditorActionListener(this.editorActionListener);
        this.nameField.addTextChangedListener(this.textWatcher);
        contentContainer.addView(this.nameField);
        Step stepCredit = this.checkout.findStep(StepInfo.CARD);
        // Starts with a brand image on the right; the CardBrandDetector attached at the end of
        // onCreateView works on this field.
        this.cardField.setCompoundDrawables(null, null, UiUtils.loadDrawable(getActivity(), "flag_visa"), null);
        this.cardField.setInputType(stepCredit.getType().getInputType());
        this.cardField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(stepCredit.getMax())});
        this.cardField.setTypeface(UiUtils.loadTypeface(getActivity(), "roboto_light"));
        // Accepts only the characters listed in the step's character set.
        this.cardField.setKeyListener(DigitsKeyListener.getInstance(stepCredit.getType().getCharset()));
        this.cardField.setPadding(this.fieldPadding, this.fieldPadding, this.fieldPadding, this.fieldPadding);
        this.cardField.setTextColor(0xFF666666);
        this.cardField.setBackgroundDrawable(buildFieldBackground());
        this.cardField.setOnEditorActionListener(this.editorActionListener);
        this.cardField.addTextChangedListener(this.textWatcher);
        contentContainer.addView(this.cardField);
        // The placeholder is real text, not a hint. The field stays disabled, and restoreState may
        // overwrite this text with the saved value.
        this.expirationField.setText("mm/yyyy");
        this.expirationField.setTypeface(UiUtils.loadTypeface(getActivity(), "roboto_light"));
        this.expirationField.setPadding(this.fieldPadding, this.fieldPadding, this.fieldPadding, this.fieldPadding);
        this.expirationField.setTextColor(0xFF666666);
        this.expirationField.setBackgroundDrawable(buildFieldBackground());
        this.expirationField.setOnEditorActionListener(this.editorActionListener);
        this.expirationField.addTextChangedListener(this.textWatcher);
        this.expirationField.setGravity(Gravity.CENTER);
        contentContainer.addView(this.expirationField);
        LinearLayout.LayoutParams paramsExp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.expirationRow.setLayoutParams(paramsExp);
        this.expirationRow.setOrientation(LinearLayout.HORIZONTAL);
        contentContainer.addView(this.expirationRow);
        // The current date supplies the default month set below.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        LinearLayout.LayoutParams paramsPicker = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.monthPicker.setLayoutParams(paramsPicker);
        // Displayed values go in before the range, and their count must cover min..max, which is
        // 0..11 for the 12 names.
        this.monthPicker.setDisplayedValues(MONTH_NAMES);
        this.monthPicker.setMinValue(0);
        this.monthPicker.setMaxValue(MONTH_NAMES.length - 1);
        // Calendar.MONTH is 0-based like the MONTH_NAMES indexes.
        this.monthPicker.setValue(cal.get(Calendar.MONTH));
        // Blocking descendants keeps the picker's inner text from taking focus and opening the
        // keyboard.
        this.monthPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.monthPicker.setGravity(Gravity.RIGHT);
        this.yearPicker.setLayoutParams(paramsPicker);
        // yearOptions runs twice and reads the clock each time. Both calls give 15 entries, so the
        // range is 0..14 and value 0 is the current year.
        this.yearPicker.setDisplayedValues(yearOptions());
        this.yearPicker.setMinValue(0);
        this.yearPicker.setMaxValue(yearOptions().length - 1);
        this.yearPicker.setValue(0);
        this.yearPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout containerMonth = new LinearLayout(getActivity());
        // Width 0 with weight 1: the month and year columns each take half the row. The month
        // column is right-aligned, so the two pickers meet in the middle.
        containerMonth.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        containerMonth.setGravity(Gravity.RIGHT);
        containerMonth.setOrientation(LinearLayout.VERTICAL);
        this.expirationRow.addView(containerMonth);
        containerMonth.addView(this.monthPicker);
        LinearLayout containerYear = new LinearLayout(getActivity());
        containerYear.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        containerYear.setOrientation(LinearLayout.VERTICAL);
        this.expirationRow.addView(containerYear);
        containerYear.addView(this.yearPicker);
        // Each picker gets its own PickerValueListener built with this fragment.
        this.monthPicker.setOnValueChangedListener(createValueListener());
        this.yearPicker.setOnValueChangedListener(createValueListener());
        Step stepCvv = this.checkout.findStep(StepInfo.CVV);
        // Optional step: when it is absent, its view is never added but still exists, so saveState
        // and restoreState can still read it.
        if (stepCvv != null) {
            this.cvvField.setInputType(stepCvv.getType().getInputType());
            this.cvvField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(stepCvv.getMax())});
            this.cvvField.setTypeface(UiUtils.loadTypeface(getActivity(), "roboto_light"));
            // Shows the cvv as masked characters while the field keeps the real text.
            this.cvvField.setTransformationMethod(PasswordTransformationMethod.getInstance());
            this.cvvField.setPadding(this.fieldPadding, this.fieldPadding, this.fieldPadding, this.fieldPadding);
            this.cvvField.setTextColor(0xFF666666);
            this.cvvField.setBackgroundDrawable(buildFieldBackground());
            this.cvvField.setOnEditorActionListener(this.editorActionListener);
            this.cvvField.addTextChangedListener(this.textWatcher);
            contentContainer.addView(this.cvvField);
        }
        Step stepCpf = this.checkout.findStep(StepInfo.CPF);
        if (stepCpf != null) {
            this.cpfField.setInputType(stepCpf.getType().getInputType());
            this.cpfField.setTypeface(UiUtils.loadTypeface(getActivity(), "roboto_light"));
            this.cpfField.setPadding(this.fieldPadding, this.fieldPadding, this.fieldPadding, this.fieldPadding);
            this.cpfField.setTextColor(0xFF666666);
            this.cpfField.setBackgroundDrawable(buildFieldBackground());
            this.cpfField.setOnEditorActionListener(this.editorActionListener);
            this.cpfField.addTextChangedListener(this.textWatcher);
            contentContainer.addView(this.cpfField);
        }
        Step stepEmail = this.checkout.findStep(StepInfo.EMAIL);
        if (stepEmail != null) {
            this.emailField.setInputType(stepEmail.getType().getInputType());
            this.emailField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(stepEmail.getMax())});
            this.emailField.setTypeface(UiUtils.loadTypeface(getActivity(), "roboto_light"));
            this.emailField.setPadding(this.fieldPadding, this.fieldPadding, this.fieldPadding, this.fieldPadding);
            this.emailField.setTextColor(0xFF666666);
            this.emailField.setBackgroundDrawable(buildFieldBackground());
            this.emailField.setOnEditorActionListener(this.editorActionListener);
            this.emailField.addTextChangedListener(this.textWatcher);
            contentContainer.addView(this.emailField);
        }
        Step stepPhone = this.checkout.findStep(StepInfo.PHONENUMBER);
        if (stepPhone != null) {
            this.phoneField.setTypeface(UiUtils.loadTypeface(getActivity(), "roboto_light"));
            this.phoneField.setPadding(this.fieldPadding, this.fieldPadding, this.fieldPadding, this.fieldPadding);
            this.phoneField.setTextColor(0xFF666666);
            this.phoneField.setBackgroundDrawable(buildFieldBackground());
            this.phoneField.setOnEditorActionListener(this.editorActionListener);
            this.phoneField.addTextChangedListener(this.textWatcher);
            contentContainer.addView(this.phoneField);
        }
        View spaceBottom2 = new View(getActivity());
        spaceBottom2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        contentContainer.addView(spaceBottom2);
        // A new Button replaces the one created in onCreateView; this instance is the one styled,
        // added to the layout and used from here on.
        this.payButton = new Button(getActivity());
        this.payButton.setText(this.checkout.hasNextStep() ? "Próximo" : "Pagar");
        this.payButton.setTypeface(UiUtils.loadTypeface(getActivity(), "roboto_light"));
        this.payButton.setBackgroundDrawable(buildButtonBackground());
        this.payButton.setTextColor(Color.WHITE);
        // Starts disabled; the updateButtonState call in showFieldFor enables it once the current
        // step is valid or has no text field.
        this.payButton.setEnabled(false);
        this.payButton.setOnClickListener(new ConfirmClickListener(this));
        contentContainer.addView(this.payButton);
        container.addView(contentContainer);
        return container;
    }

    /**
     * Creates a new listener on each call, so each picker has its own instance.
     */
    private NumberPicker.OnValueChangeListener createValueListener() {
        return new PickerValueListener(this);
    }

    /**
     * Order matters. The arguments create controller and session, sizes become pixels before any
     * drawable uses them, and every view exists before buildContentView. Saved state is restored
     * before showFieldFor chooses the visible field.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            initFromArguments(getArguments());
        }
        final View view;
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The background builders read these sizes, so they must be set before buildContentView
        // runs.
        this.strokeWidth = UiUtils.dpToPx(getActivity(), 1);
        this.cornerRadius = UiUtils.dpToPx(getActivity(), 8);
        this.fieldPadding = UiUtils.dpToPx(getActivity(), 10);
        this.headerPadding = UiUtils.dpToPx(getActivity(), 20);
        this.spacingXL = UiUtils.dpToPx(getActivity(), 50);
        this.logoWidth = UiUtils.dpToPx(getActivity(), 120);
        this.maxWidth = UiUtils.dpToPx(getActivity(), 140);
        // Every view is created up front and hidden, including views for steps the checkout later
        // drops, so saveState and restoreState can read all of them. The pickers are not hidden
        // themselves, because expirationRow, which holds them, is.
        this.labelView = new TextView(getActivity());
        this.cardField = new EditText(getActivity());
        this.cardField.setVisibility(View.GONE);
        this.nameField = new EditText(getActivity());
        this.nameField.setVisibility(View.GONE);
        this.monthField = new EditText(getActivity());
        this.monthField.setVisibility(View.GONE);
        this.yearField = new EditText(getActivity());
        this.yearField.setVisibility(View.GONE);
        this.expirationField = new EditText(getActivity());
        this.expirationField.setVisibility(View.GONE);
        // Disabled because the expiration is chosen with the pickers; this field only displays
        // text.
        this.expirationField.setEnabled(false);
        this.expirationRow = new LinearLayout(getActivity());
        this.expirationRow.setVisibility(View.GONE);
        this.monthPicker = new NumberPicker(getActivity());
        this.yearPicker = new NumberPicker(getActivity());
        this.cvvField = new EditText(getActivity());
        this.cvvField.setVisibility(View.GONE);
        this.emailField = new EditText(getActivity());
        this.emailField.setVisibility(View.GONE);
        this.phoneField = new PhoneEditText(getActivity());
        this.phoneField.setVisibility(View.GONE);
        this.cpfField = new CpfEditText(getActivity());
        this.cpfField.setVisibility(View.GONE);
        this.payButton = new Button(getActivity());
        // A new step list, trimmed using the controller's request, reset to its first step and
        // registered as a listener on the session.
        this.checkout = new CheckoutConfig();
        this.checkout.removeUnfilledSteps(this.controller.getRequest());
        this.checkout.reset();
        this.session.addListener(this.checkout);
        // Built before restoreState, so the fields exist to receive the saved text.
        view = buildContentView();
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        showFieldFor();
        updateButtonState();
        // The detector gets the controller's API and is attached last, after any saved card text
        // has been restored.
        this.brandDetector = new CardBrandDetector(getActivity(), this.controller.getApi());
        this.brandDetector.attach(this.cardField);
        return view;
    }

}
