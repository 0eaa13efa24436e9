package br.com.obnelia.ps.library.config;

import br.com.obnelia.ps.library.config.step.Step;

import com.google.gson.reflect.TypeToken;

import java.util.List;

// Captures the generic List<Step> type for Gson deserialization
class StepListType extends TypeToken<List<Step>> {

    /**
     * Holds the config passed in at construction.
     */
    final CheckoutConfig owner;

    StepListType(CheckoutConfig owner) {
        this.owner = owner;
    }
}
