package br.com.raldazo.taxifonedriver.androidservice;

import android.location.Location;
import android.util.Log;

import java.util.Arrays;

/**
 * Implementação de um histórico de localizações circularmente via buffer.
 */
public class GlobalLocationCircularHistory {

    private static final String TAG = GlobalLocationCircularHistory.class.getSimpleName();

    private Location[] buffer;
    private int count;

    /**
     * length is the fixed capacity. count keeps growing past it and counts every add.
     */
    public GlobalLocationCircularHistory(int length) {
        this.buffer = new Location[length];
        this.count = 0;
    }

    /**
     * Adiciona uma nova localização à posição zero (0) deslocando os elementos existentes para o
     * próximo indexe, porém descartando o maior indexe no último.
     */
    public void add(Location l) {
        // desloca os elementos para o próximo indexe (exceto o maior indexe que é descartado)
        for (int i = buffer.length - 1; i > 0; i--) {
            // Shifting keeps index 0 as the newest entry. Each add costs O(length), and the oldest
            // entry falls off the end.
            buffer[i] = buffer[i - 1];
        }
        // adiciona nova localização no indexe zero (0).
        buffer[0] = l;

        count++;
    }

    public Location get(int i) {
        // An index at or beyond the capacity returns null; a negative index throws.
        if (i < buffer.length) return buffer[i];
        return null;
    }

    /**
     * Accepts l when at least minHitRatio percent of stored points lie within reach of it at
     * velocityKmh. With fewer than minCount adds, l is always accepted.
     */
    public boolean isConsistentLocation(Location l, int velocityKmh, int minHitRatio, int minCount) {
        try {
            // não considera a localização atual, serve como um exercício teórico como se fosse a última aceita

            if (count == 0 || count < minCount) return true; // sem histórico relevante, aceita inicialmente
            int hit = 0;
            int totalCount = 0;
            float distance = 0f;
            // cálcula os pontos válidos (hit)
            for (int i = 0; i < buffer.length; i++) {
                if (buffer[i] != null) {
                    totalCount++;
                    // Reach in metres: elapsed ms × km/h / 3600. For example, 150,000 ms at 30 km/h
                    // gives 1250 m, compared with distanceTo in metres.
                    distance = (l.getTime() - buffer[i].getTime()) / 3600f * velocityKmh;
                    if (buffer[i].distanceTo(l) <= distance) hit++; // considera hit ao invés de erro
                }
            }

            // Integer percentage: 2 hits out of 3 gives 66, which fails a minHitRatio of 67.
            if (totalCount == 0) totalCount = 1; // previni divisão por zero

            // retorna true para a localização atual se a proporção de localizações válidas for maior ou igual ao requisito da itegridade da operação
            return ((hit * 100) / totalCount) >= minHitRatio; // percentual mínimo de pontos válidos para passar a localização atual

        } catch (Exception e) {
            // Any exception rejects the location.
            Log.e(TAG, "erro inesperado", e);
            return false;
        }
    }

    @Override
    public String toString() {
        return Arrays.toString(buffer);
    }

}
