package br.com.raldazo.taxifonedriver.util;

public class BrazilUtils {

    /**
     * Accepts the CPF with or without mask punctuation. Checks the length, rejects eleven equal
     * digits and verifies both check digits.
     */
    public static boolean isCPF(String cpf) {
        if (cpf == null) {
            return false;
        }

        String digits = cpf.replaceAll("\\D", "");
        if (digits.length() != 11 || digits.matches("(\\d)\\1{10}")) {
            return false;
        }

        int[] numbers = new int[11];
        for (int i = 0; i < 11; i++) {
            numbers[i] = digits.charAt(i) - '0';
        }

        return numbers[9] == checkDigit(numbers, 9) && numbers[10] == checkDigit(numbers, 10);
    }

    private static int checkDigit(int[] numbers, int length) {
        int sum = 0;
        for (int i = 0; i < length; i++) {
            sum += numbers[i] * (length + 1 - i);
        }

        int rest = (sum * 10) % 11;
        return rest == 10 ? 0 : rest;
    }
}
