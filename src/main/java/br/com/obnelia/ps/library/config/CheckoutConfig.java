/*
 * Defines the ordered list of input steps for the checkout form, with a cursor over it. Gson
 * parses the steps from a JSON array, and a built-in default lists seven steps from e-mail to
 * security code. removeUnfilledSteps drops the e-mail, phone, CPF and address steps that the
 * request already carries. onResult drops the CVV step when the session response says no CVV is
 * needed. next, hasNextStep, getCurrentStep and reset move and read the cursor. Both filters
 * replace the list without touching currentStep, so filtering after the cursor has moved shifts
 * which step it points at.
 */
package br.com.obnelia.ps.library.config;

import android.util.Log;

import br.com.obnelia.ps.library.PagSeguroRequest;
import br.com.obnelia.ps.library.api.vo.DFSessionVO;
import br.com.obnelia.ps.library.config.step.Step;
import br.com.obnelia.ps.library.config.step.StepInfo;
import br.com.obnelia.ps.library.checkout.ResultListener;
import br.com.obnelia.ps.library.util2.StringUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CheckoutConfig implements ResultListener, Serializable {

    /**
     * Saved with currentStep, so a config restored from a bundle still has its steps.
     */
    private List<Step> steps = new ArrayList<Step>();
    private int currentStep;

    public CheckoutConfig(String stepsJson) {
        // StepListType supplies the List<Step> type that Gson needs. JSON keys map to Step's field
        // names, and a key with no matching field, such as display, is ignored.
        steps = new Gson().fromJson(stepsJson, new StepListType(this).getType());
    }

    public CheckoutConfig(){
        // Type values match CharacterSet constant names and info values match StepInfo names,
        // since Gson maps enums by name. The expiration step sets no min or max, so both stay 0.
        this(
            "[{\n" +
                "\t\"label\": \"E-mail\",\n" +
                "\t\"display\": \"ifNotInformed\",\n" +
                "\t\"type\" : \"EMAIL\",\n" +
                "\t\"min\": 6,\n" +
                "\t\"max\": 80,\n" +
                "\t\"info\" : \"EMAIL\"\n" +
            "},\n" +
            "{\n" +
                "\t\"label\": \"CPF\",\n" +
                "\t\"display\": \"ifNotInformed\",\n" +
                "\t\"type\" : \"NUMERIC\",\n" +
                "\t\"min\": 11,\n" +
                "\t\"max\": 11,\n" +
                "\t\"info\" : \"CPF\"\n" +
            "},\n" +
            "{\n" +
                "\t\"label\": \"Telefone Celular\",\n" +
                "\t\"display\": \"ifNotInformed\",\n" +
                "\t\"type\" : \"NUMERIC\",\n" +
                "\t\"min\": 10,\n" +
                "\t\"max\": 11,\n" +
                "\t\"info\" : \"PHONENUMBER\"\n" +
            "},\n" +
            "{\n" +
                "\t\"label\": \"Número do cartão\",\n" +
                "\t\"type\" : \"NUMERIC\",\n" +
                "\t\"min\": 13,\n" +
                "\t\"max\": 19,\n" +
                "\t\"info\" : \"CARD\"\n" +
            "},\n" +
            "{\n" +
                "\t\"label\": \"Data de expiração\",\n" +
                "\t\"type\" : \"EXPIRATION\",\n" +
                "\t\"info\" : \"EXPIRATION\"\n" +
            "},\n" +
            "{\n" +
                "\t\"label\": \"Nome como aparece no cartão\",\n" +
                "\t\"type\" : \"ALPHA\",\n" +
                "\t\"min\": 3,\n" +
                "\t\"max\": 26,\n" +
                "\t\"info\" : \"NAME\"\n" +
            "},\n" +
            "{\n" +
                "\t\"label\": \"Código de segurança\",\n" +
                "\t\"type\" : \"NUMERIC\",\n" +
                "\t\"min\": 3,\n" +
                "\t\"max\": 4,\n" +
                "\t\"info\" : \"CVV\"\n" +
            "}]");
    }

    public Step getCurrentStep() {
        // Throws IndexOutOfBoundsException if the list is empty or filtering has left currentStep
        // past its end.
        return steps.get(currentStep);
    }

    public Step findStep(StepInfo info) {
        for (Step step : steps) {
            // Returns the first step with that info, or null if there is none. Identity comparison
            // works because StepInfo is an enum.
            if (step.getInfo() == info) {
                return step;
            }
        }

        return null;
    }

    public void removeUnfilledSteps(PagSeguroRequest request) {
        List<Step> filledSteps = new ArrayList<Step>();

        for (Step step : steps) {
            // A step is dropped only when the request is non-null and carries a non-empty value
            // for that step's info. Null steps and all other infos are kept.
            if((request != null && step != null && step.getInfo() == StepInfo.EMAIL && StringUtils.isNotEmpty(request.getEmail())) ||
               (request != null && step != null && step.getInfo() == StepInfo.PHONENUMBER && StringUtils.isNotEmpty(request.getPhone())) ||
               (request != null && step != null && step.getInfo() == StepInfo.CPF && StringUtils.isNotEmpty(request.getCpf())) ||
               (request != null && step != null && step.getInfo() == StepInfo.ADDRESS && StringUtils.isNotEmpty(request.getAddress()))) {
                continue;
            }
            filledSteps.add(step);
        }

        steps = filledSteps;
    }

    @Override
    public void onResult(DFSessionVO result) {
        // A null result leaves the steps unchanged.
        if (result != null && !result.isRequiredCVV()) {
            //remover tela do CVV
            List<Step> cvvSteps = new ArrayList<Step>();

            for (Step step : steps) {
                if (step != null && step.getInfo() == StepInfo.CVV) {
                    continue;
                }
                cvvSteps.add(step);
            }

            steps = cvvSteps;
        }
    }

    public boolean hasNextStep() {
        Log.d("CHECKOUT", "hasNextStep() current: " + currentStep + " steps: " + steps.size());
        // True while a step follows the current one. For example, with 7 steps, index 5 gives true
        // and index 6 gives false.
        return currentStep + 1 < steps.size();
    }

    public void reset() {
        currentStep = 0;
    }

    public void next() {
        // At the last step the cursor stays put instead of running past the end.
        if (hasNextStep()) {
            currentStep++;
        }

        Log.d("CHECKOUT", "next() current:" + currentStep);

    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("CheckoutConfig{");
        sb.append("steps=").append(steps);
        sb.append('}');
        return sb.toString();
    }
}
