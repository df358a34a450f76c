package com.obbedex.services.api.envelope;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

import java.util.ArrayList;

/**
 * Coin recharge choices with the coin rate, the id of the custom amount choice and the balance.
 */
public class CoinChoicesEnvelope extends Envelope {
    @Expose
    @SerializedName("data")
    public Data data;

    public static class Data {
        @Expose
        @SerializedName("rate")
        public int rate;

        /**
         * The choiceId to send to createRechargeOrder when the user enters their own amount.
         */
        @Expose
        @SerializedName("custom_choice_id")
        public int customChoiceId;

        @Expose
        @SerializedName("balance")
        public int balance;

        @Expose
        @SerializedName("choices")
        public ArrayList<CoinChoiceItem> choices;
    }

    /**
     * One recharge choice: price in yuan, the coins it gives and an optional label image url.
     */
    public static class CoinChoiceItem {
        @Expose
        @SerializedName("choice_id")
        public int choiceId;

        /**
         * The price is in yuan as a double, the same unit that createRechargeOrder sends.
         */
        @Expose
        @SerializedName("price")
        public double price;

        @Expose
        @SerializedName("coins")
        public int coins;

        /**
         * An image url, which may be absent for a choice.
         */
        @Expose
        @SerializedName("label")
        public String label;

        public int getChoiceId() {
            return choiceId;
        }
    }
}
