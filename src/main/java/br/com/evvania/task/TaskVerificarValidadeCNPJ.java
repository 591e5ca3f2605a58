/*
 * Validates a CNPJ by stripping every non-digit, requiring exactly 14 digits and recomputing both
 * mod-11 check digits.
 */
package br.com.evvania.task;

import java.util.regex.Pattern;

public class TaskVerificarValidadeCNPJ {
    private Boolean result = false;
    private static char aCnpj[];

    public Boolean VerificarCnpj(String CNPJ) {

        int Soma = 0, fator1 = 5, fator2 = 6;

        CNPJ = CNPJ.replaceAll(Pattern.compile("\\s").toString(), "");
        CNPJ = CNPJ.replaceAll(Pattern.compile("\\D").toString(), "");

        if (CNPJ.length() != 14) {
            return false;
        }

        aCnpj = CNPJ.toCharArray();
        // Weights run 5,4,3,2 and then 9 down to 2 across the first 12 digits.
        for (int i = 0; i < 12; i++) {
            int parseIntCharCNPJ = parseCharToInt(aCnpj[i]);
            Soma += parseIntCharCNPJ * fator1;

            if (fator1 == 2)
                fator1 = 9;
            else
                fator1--;
        }

        // A remainder below 2 gives digit 0, otherwise 11 minus the remainder: remainder 7 gives
        // 4.
        int Digito1 = Soma % 11 < 2 ? 0 : 11 - Soma % 11;

        Soma = parseCharToInt(aCnpj[0]) * fator2;

        // The second pass weighs 13 digits with 6,5,4,3,2 and then 9 down to 2, wrapping when the
        // weight would reach 1.
        for (int i = 1; i < 13; i++) {
            fator2--;
            if (fator2 == 1)
                fator2 = 9;

            Soma += parseCharToInt(aCnpj[i]) * fator2;
        }

        int Digito2 = Soma % 11 < 2 ? 0 : 11 - Soma % 11;

        if ((parseCharToInt(aCnpj[12]) == Digito1) && (parseCharToInt(aCnpj[13]) == Digito2))
            return result = true;
        else
            return result = false;
    }

    private static int parseCharToInt(char c) {
        return Integer.parseInt(Character.toString(c));
    }
}
