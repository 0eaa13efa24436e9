/*
 * Runs the checkout of one product as a single fragment whose step number, fixed at construction,
 * picks which form of the shared layout is shown. Step 1 collects customer data, step 2 the
 * address, and step 4 reports the payment result. Each submit copies its form into the shared
 * Order, marks blank fields, then posts the data through Core's request with a callback.
 * CustomerCallback, for instance, opens step 2 by asking ProductPage for a new CheckoutFragment
 * that carries the same Order. Step 4 offers a retry through startPayment and a finish button that
 * rebuilds the product list.
 */
package mobi.jalvato.android.store;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.obnelia.ps.library.PagSeguroRequest;
import br.com.obnelia.ps.library.PagSeguroCheckout;
import br.com.obnelia.ps.library.MockMode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mobi.jalvato.android.app.MaskTextWatcher;
import mobi.jalvato.android.app.UFragment;
import mobi.jalvato.android.client.R;
import mobi.jalvato.android.core.Core;
import mobi.jalvato.android.core.Item;
import mobi.jalvato.android.core.Style;
import mobi.jalvato.android.core.UCell;
import mobi.jalvato.android.net.ImageLoader;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checkout of a single product: customer data (step 1), address (step 2) and
 * payment result (step 4)
 */

public class CheckoutFragment extends UFragment {

    /**
     * One layout holds the forms of every step; showStep decides which of them is visible, and
     * every view lookup below goes through the activity.
     */
    protected int layoutRes = R.layout.upurchase_checkout;

    protected int mainLayoutId = R.id.upurchase_main_linear_layout;
    
    /**
     * Container that receives the product's list cell, added by addItemCell.
     */
    protected int itemCellId = R.id.upurchase_item_cell;

    /**
     * Only the fields of the step on screen are looked up, so the step 1 inputs exist only after
     * showStepOne and the address inputs only after showStepTwo; submitStepOne, submitStepTwo,
     * showServerErrors and validateStep rely on that.
     */
    protected EditText nameInput, phoneInput, emailInput, documentInput;

    protected EditText streetInput, numberInput, complementInput, zipCodeInput;

    /**
     * Used for navigation: backToProduct reloads it, and the callbacks ask it for the next
     * checkout step.
     */
    protected ProductPage productPage;

    /**
     * The product being bought; it supplies the list cell, the title for the payment and, through
     * CustomerCallback, the product id.
     */
    protected Item product;

    /**
     * Package-private so the callbacks can write the customer and product ids into it between
     * steps.
     */
    Order order;

    /**
     * Index of the product in the page's item list; it is passed back to showCheckout and its
     * parity picks the cell style.
     */
    protected int position;

    /**
     * Only 1, 2 and 4 show a form; any other value shows none, although styleLayout still runs.
     */
    protected int step;

    /**
     * Step 1 always starts a new Order and ignores the one passed in, so returning to step 1 drops
     * earlier data; steps 2 and 4 must receive the Order filled so far.
     */
    public CheckoutFragment(final ProductPage productPage, final Item product, final int position, final Order order, final int step) {
        this.productPage = productPage;
        this.product = product;
        this.position = position;
        this.step = step;

        if (this.step == 1) {
            this.order = new Order();
        } else {
            this.order = order;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup root,
            final Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view to
        // the container itself.
        return inflater.inflate(layoutRes, root, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Setup runs here, not in onCreateView, because every lookup uses activity.findViewById,
        // which only finds views once this fragment's view is part of the activity.
        super.onActivityCreated(savedInstanceState);

        if (step == 1) {
            showStepOne();
        } else if (step == 2) {
            showStepTwo();
        } else if (step == 4) {
            showStepFour();
        }

        // Styling is applied after whichever step was built, including unknown step values.
        styleLayout();
    }

    /**
     * Shows form 1, restyles its counter and explanation with their own layout text, adds the
     * product cell and keeps the four inputs in the fields that submitStepOne reads.
     */
    private void showStepOne() {
        final Activity activity = getActivity();
        final Style style = Core.getInstance().getStyle();

        showStep(activity, 1);

        final TextView stepCounter = (TextView) activity
                .findViewById(R.id.upurchase_text_step_1_counter);
        UCell.styleText(stepCounter, style, UCell.TEXT_PLAIN, stepCounter.getText());

        final TextView stepExplanation = (TextView) activity
                .findViewById(R.id.upurchase_text_step_1_explanation);
        UCell.styleText(stepExplanation, style, UCell.TEXT_PLAIN, stepExplanation.getText());

        addItemCell(activity);

        // The chained assignment keeps the field for submitStepOne and a local for the styling
        // below.
        final EditText nameField = nameInput = (EditText) activity
                .findViewById(R.id.upurchase_edit_text_name);

        final EditText phoneField = phoneInput = (EditText) activity
                .findViewById(R.id.upurchase_edit_text_phone);

        final EditText emailField = emailInput = (EditText) activity
                .findViewById(R.id.upurchase_edit_text_email);

        final EditText documentNumberField = documentInput = (EditText) activity
                .findViewById(R.id.upurchase_edit_text_document_number);

        UCell.styleInput(nameField, style, 1);
        UCell.styleInput(phoneField, style, 1);
        UCell.styleInput(emailField, style, 1);
        UCell.styleInput(documentNumberField, style, 1);

        // Whatever the mask inserts, submitStepOne strips every non-digit before sending, so
        // "(11)91234-5678" goes out as "11912345678".
        final String phoneMask = "(##)#####-####";
        final MaskTextWatcher phoneMaskTextWatcher = new MaskTextWatcher(phoneMask);
        phoneField.addTextChangedListener(phoneMaskTextWatcher);

        // The document number is also reduced to digits on submit: "123.456.789-09" is sent as
        // "12345678909".
        final String cpfMask = "###.###.###-##";
        final MaskTextWatcher cpfMaskTextWatcher = new MaskTextWatcher(cpfMask);
        documentNumberField.addTextChangedListener(cpfMaskTextWatcher);

        final Button submitButton = (Button) activity
                .findViewById(R.id.upurchase_button_step_1);
        UCell.styleText(submitButton, style, UCell.TEXT_BUTTON, null);
        // The listener only forwards the click to submitStepOne.
        submitButton.setOnClickListener(new StepOneClickListener(this));

    }

    /**
     * Same shape as step 1 for the address form; the Order already holds the customer data from
     * step 1.
     */
    private void showStepTwo() {
        final Activity activity = getActivity();
        final Style style = Core.getInstance().getStyle();

        showStep(activity, 2);

        final TextView stepCounter = (TextView) activity
                .findViewById(R.id.upurchase_text_step_2_counter);
        UCell.styleText(stepCounter, style, UCell.TEXT_PLAIN, stepCounter.getText());

        final TextView stepExplanation = (TextView) activity
                .findViewById(R.id.upurchase_text_step_2_explanation);
        UCell.styleText(stepExplanation, style, UCell.TEXT_PLAIN, stepExplanation.getText());

        addItemCell(activity);

        final EditText streetField = streetInput = (EditText) activity
                .findViewById(R.id.upurchase_edit_text_street);

        final EditText numberField = numberInput = (EditText) activity
                .findViewById(R.id.upurchase_edit_text_number);

        final EditText complementField = complementInput = (EditText) activity
                .findViewById(R.id.upurchase_edit_text_complement);

        final EditText zipCodeField = zipCodeInput = (EditText) activity
                .findViewById(R.id.upurchase_edit_text_zip_code);

        UCell.styleInput(streetField, style, 1);
        UCell.styleInput(numberField, style, 1);
        UCell.styleInput(complementField, style, 1);
        UCell.styleInput(zipCodeField, style, 1);

        // submitStepTwo strips non-digits from the zip code, so "01.234-567" is sent as
        // "01234567".
        final String zipCodeMask = "##.###-###";
        final MaskTextWatcher zipCodeMaskTextWatcher = new MaskTextWatcher(zipCodeMask);
        zipCodeField.addTextChangedListener(zipCodeMaskTextWatcher);

        final Button submitButton = (Button) activity
                .findViewById(R.id.upurchase_button_step_2);
        UCell.styleText(submitButton, style, UCell.TEXT_BUTTON, null);
        // The listener only forwards the click to submitStepTwo.
        submitButton.setOnClickListener(new StepTwoClickListener(this));
    }

    /**
     * Result page: the same views serve success and failure, and order.isPaid() decides which
     * texts fill them and which buttons stay.
     */
    private void showStepFour() {
        final Activity activity = getActivity();
        final Style style = Core.getInstance().getStyle();

        showStep(activity, 4);

        final Button tryAgainButton = (Button) activity
                .findViewById(R.id.upurchase_button_step_4_try_again);

        final Button backButton = (Button) activity
                .findViewById(R.id.upurchase_button_step_4_finish);

        final ImageView paymentStatusImage = (ImageView) activity
                .findViewById(R.id.upurchase_image_step_4_payment_status);

        final TextView stepCounter = (TextView) activity
                .findViewById(R.id.upurchase_text_step_4_counter);
        UCell.styleText(stepCounter, style, UCell.TEXT_PLAIN, stepCounter.getText());

        final TextView paymentStatus = (TextView) activity
                .findViewById(R.id.upurchase_text_step_4_payment_status);

        final TextView productNameInCart = (TextView) activity
                .findViewById(R.id.upurchase_text_step_4_product_name);
        final TextView productAmount = (TextView) activity
                .findViewById(R.id.upurchase_text_step_4_product_price);
        final TextView sellerName = (TextView) activity
                .findViewById(R.id.upurchase_text_step_4_seller_name);
        final TextView sellerEmail = (TextView) activity
                .findViewById(R.id.upurchase_text_step_4_seller_email);
        final TextView sellerContact = (TextView) activity
                .findViewById(R.id.upurchase_text_step_4_seller_contact);

        // On success the retry button is hidden, and the product name, the order's price text and
        // the seller's name and email with their labels replace the product cell.
        if (order.isPaid()) {
            // Sucessful payment
            tryAgainButton.setVisibility(View.GONE);
            UCell.styleText(paymentStatus, style, UCell.TEXT_PLAIN,
                    activity.getString(R.string.text_step_4_payment_status_success));
            UCell.styleText(productNameInCart, style, UCell.TEXT_PLAIN, product.getTitle());
            UCell.styleText(productAmount, style, UCell.TEXT_PLAIN, order.getPriceText());
            UCell.styleText(sellerName, style, UCell.TEXT_PLAIN,
                    activity.getString(R.string.text_step_4_seller_name) + ": "
                            + order.getSellerName());
            UCell.styleText(sellerEmail, style, UCell.TEXT_PLAIN,
                    activity.getString(R.string.text_step_4_seller_email)
                            + ": " + order.getSellerEmail());
            UCell.styleText(sellerContact, style, UCell.TEXT_PLAIN,
                    activity.getString(R.string.text_step_4_seller_contact));

            // Show confirmation image
            paymentStatusImage.setImageResource(R.drawable.ic_confirm);

            // Label the finish button
            UCell.styleText(backButton, style, UCell.TEXT_BUTTON,
                    activity.getString(R.string.button_step_4_finish));
        } else {
            // Only a failed payment shows the product cell again.
            addItemCell(activity);

            // Failed payment
            UCell.styleText(paymentStatus, style, UCell.TEXT_PLAIN,
                    activity.getString(R.string.text_step_4_payment_status_fail));

            UCell.styleText(backButton, style, UCell.TEXT_BUTTON,
                    activity.getString(R.string.button_step_4_cancel));

            // Style try again button
            UCell.styleText(tryAgainButton, style, UCell.TEXT_BUTTON,
                    activity.getString(R.string.button_step_4_try_again));

            // Retry runs startPayment again with the same Order, without a new sale request.
            tryAgainButton.setOnClickListener(new RetryClickListener(this));

        }

        // In both outcomes this button leaves the checkout through backToProduct.
        backButton.setOnClickListener(new FinishClickListener(this));
    }

    /**
     * Copies the four inputs into the Order first, so validateStep checks the Order's values. If
     * any is blank nothing is sent; otherwise loading is shown and the customer is posted.
     */
    final void submitStepOne() {
        order.setName(nameInput.getText().toString());
        order.setPhone(phoneInput.getText().toString());
        order.setEmail(emailInput.getText().toString());
        order.setDocumentNumber(documentInput.getText().toString());

        if (validateStep(1)) {
            setLoading(true);

            // Capacity matches the five parameters added below.
            List params = new ArrayList(5);

            // Should any getter here throw, params is set to null and the request below still goes
            // out with null parameters.
            try {
                params.add(new BasicNameValuePair("app_id", Core.getInstance().getAppId().toString()));
                params.add(new BasicNameValuePair("name", order.getName()));
                params.add(new BasicNameValuePair("contact_value",
                        order.getPhone().replaceAll("\\D", "")));
                params.add(new BasicNameValuePair("email", order.getEmail()));
                params.add(new BasicNameValuePair("document_number",
                        order.getDocumentNumber().replaceAll("\\D", "")));
            } catch (final Exception exception) {
                params = null;
            }

            // CustomerCallback clears the loading state set above, then either opens step 2 or
            // shows the server's field errors on this form.
            final CustomerCallback customerCallback = new CustomerCallback(this);

            Core.getInstance().request(
                    0,
                    "https://commerce.api.example/customers/simple_login/",
                    null, 2, customerCallback, params);
        }
    }

    /**
     * Copies the address inputs into the Order and, if street, number and zip code are filled,
     * posts the sale with both the address and the customer data from step 1; the complement may
     * stay empty.
     */
    final void submitStepTwo() {
        order.setStreet(streetInput.getText().toString());
        order.setNumber(numberInput.getText().toString());
        order.setComplement(complementInput.getText().toString());
        order.setZipCode(zipCodeInput.getText().toString());

        if (validateStep(2)) {
            setLoading(true);

            // Capacity matches the nine parameters added below.
            List params = new ArrayList(9);

            try {
                params.add(new BasicNameValuePair("street", order.getStreet()));
                params.add(new BasicNameValuePair("number", order.getNumber()));
                params.add(new BasicNameValuePair("complement", order.getComplement()));
                params.add(new BasicNameValuePair("zip_code", order.getZipCode()
                        .replaceAll("\\D", "")));
                params.add(new BasicNameValuePair("customer_email", order.getEmail()));
                params.add(new BasicNameValuePair("customer_name", order.getName()));
                params.add(new BasicNameValuePair("customer_document_number",
                        order.getDocumentNumber().replaceAll("\\D", "")));
                // Both ids were stored in the Order by CustomerCallback after step 1, so this step
                // depends on receiving that same Order.
                params.add(new BasicNameValuePair("product_id", order.getProductId()));
                params.add(new BasicNameValuePair("customer_id", order.getCustomerId()));
            } catch (final Exception exception) {
                params = null;
            }

            // SaleCallback receives the reply and handles the loading state and what comes next.
            final SaleCallback salesCallback = new SaleCallback(this);

            Core.getInstance().request(
                    0,
                    "https://commerce.api.example/sales/new_single_simple",
                    null, 2, salesCallback, params);
        }
    }

    /**
     * ProductPage.reload builds a new ProductPage from the same options and shows its product
     * list.
     */
    final void backToProduct() {
        productPage.reload(getMainActivity());
    }

    private void styleLayout() {
        final Activity activity = getActivity();

        final LinearLayout mainLayout = (LinearLayout) activity
                .findViewById(mainLayoutId);

        UCell.styleLayout(mainLayout, Core.getInstance().getStyle(), 1, 1);

    }

    /**
     * Hides the first two forms, then makes the one for stepNumber visible; any number other than
     * 1, 2 or 4 leaves both of them hidden.
     */
    private void showStep(Activity activity, int stepNumber) {
        final LinearLayout firstStepLayout = (LinearLayout) activity
                .findViewById(R.id.upurchase_first_step_form);

        final LinearLayout secondStepLayout = (LinearLayout) activity
                .findViewById(R.id.upurchase_second_step_form);

        final LinearLayout fourthStepLayout = (LinearLayout) activity
                .findViewById(R.id.upurchase_fourth_step_form);

        firstStepLayout.setVisibility(View.GONE);
        secondStepLayout.setVisibility(View.GONE);

        if (stepNumber == 1) {
            firstStepLayout.setVisibility(View.VISIBLE);
        } else if (stepNumber == 2) {
            secondStepLayout.setVisibility(View.VISIBLE);
        } else if (stepNumber == 4) {
            fourthStepLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds a one-item payment request: quantity 1.0 and a price parsed from order.getAmount() as
     * a BigDecimal, so the amount must be a decimal string such as "19.90". CPF and phone are sent
     * as digits only, and the reference code is "T" followed by the sale id, so sale 42 becomes
     * "T42". The Order must already carry the amount, sale id and seller token.
     */
    final void startPayment() {
        // build a PagSeguroRequest object
        final PagSeguroRequest request = new PagSeguroRequest().addItem(
                product.getTitle(), 1.0, new BigDecimal(order.getAmount())).setSellerEmail(
                "seller@store.example").setEmail(order.getEmail()).setCpf(
                order.getDocumentNumber().replaceAll("\\D", "")).setPhone(order.getPhone().replaceAll("\\D", "")).setReferenceCode(
                "T" + order.getSaleId()).setMockMode(MockMode.PRODUCTION).setSellerAccount(
                "seller@store.example", order.getSellerToken());

        // The checkout is started in the container view, and its outcome goes to PaymentCallback.
        PagSeguroCheckout.start(request, getActivity(), R.id.container, new PaymentCallback(this)
				);
    }


    /**
     * Each call appends one more cell to the container. The thumbnail comes only from the image
     * cache and may be null, and position & 1 gives 0 for even and 1 for odd positions (position 5
     * gives 1), which selects the alternating cell style.
     */
    private void addItemCell(Activity activity) {
        final LinearLayout stepItemCell = (LinearLayout) activity.findViewById(itemCellId);

        final int thumbnailWidth = UCell.getThumbnailWidth();
        final int thumbnailHeight = UCell.getThumbnailHeight();

        final Bitmap logo = ImageLoader.getCachedBitmap(product.getImageUrl(), thumbnailWidth, thumbnailHeight, 2);
        final UCell cell = UCell.create(activity, stepItemCell, product.getCellType(), position & 1);

        cell.bind(product, position, logo, thumbnailHeight);

        stepItemCell.addView(cell);
    }

    /**
     * Puts the first server message of each field on the matching input. Each field has its own
     * try block, so a missing key only skips that field. The server's contact error is shown on
     * the phone input, the address keys carry a "customer_address." prefix, and step numbers other
     * than 1 and 2 change nothing.
     */
    public void showServerErrors(int stepNumber, JSONObject jsonObject){
        if (stepNumber == 1){
            try{
                final JSONArray nameError = jsonObject.getJSONArray("name");
                nameInput.setError(nameError.get(0).toString());
            }catch(final Exception e) {}

            try{
                final JSONArray contactError = jsonObject.getJSONArray("customer_contacts.contact_value");
                phoneInput.setError(contactError.get(0).toString());
            }catch(final Exception e) {}

            try{
                final JSONArray emailError = jsonObject.getJSONArray("email");
                emailInput.setError(emailError.get(0).toString());
            }catch(final Exception e) {}

            try{
                final JSONArray documentNumberError = jsonObject.getJSONArray("document_number");
                documentInput.setError(documentNumberError.get(0).toString());
            }catch(final Exception e) {}
        }
        else if(stepNumber == 2) {
            try{
                final JSONArray streetError = jsonObject.getJSONArray("customer_address.street");
                streetInput.setError(streetError.get(0).toString());
            }catch(final Exception e) {}

            try{
                final JSONArray numberError = jsonObject.getJSONArray("customer_address.number");
                numberInput.setError(numberError.get(0).toString());
            }catch(final Exception e) {}

            try{
                final JSONArray complementError = jsonObject.getJSONArray("customer_address.complement");
                complementInput.setError(complementError.get(0).toString());
            }catch(final Exception e) {}

            try{
                final JSONArray zipCodeError = jsonObject.getJSONArray("customer_address.zip_code");
                zipCodeInput.setError(zipCodeError.get(0).toString());
            }catch(final Exception e) {}
        }
    }

    /**
     * Checks every required field rather than stopping at the first one, so all blank fields are
     * marked at once. isEmpty only rejects "", so a value of spaces passes, and any step other
     * than 1 or 2 is reported as invalid.
     */
    private boolean validateStep(int step) {
        boolean valid = true;
        Resources res = getResources();
        CharSequence errorBlankField = res.getText(R.string.error_blank_field);
        if(step == 1){
            if(order.getName().isEmpty()){
                nameInput.setError(errorBlankField);
                valid = false;
            }
            if(order.getPhone().isEmpty()){
                phoneInput.setError(errorBlankField);
                valid = false;
            }
            if(order.getEmail().isEmpty()){
                emailInput.setError(errorBlankField);
                valid = false;
            }
            if(order.getDocumentNumber().isEmpty()){
                documentInput.setError(errorBlankField);
                valid = false;
            }
        }else if(step == 2){
            if(order.getStreet().isEmpty()){
                streetInput.setError(errorBlankField);
                valid = false;
            }
            if(order.getNumber().isEmpty()){
                numberInput.setError(errorBlankField);
                valid = false;
            }
            if(order.getZipCode().isEmpty()){
                zipCodeInput.setError(errorBlankField);
                valid = false;
            }
        }else{
            return false;
        }
        return valid;
    }
}
