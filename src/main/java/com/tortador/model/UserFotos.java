package com.tortador.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's album as the server replies it: the photos under the key "fotos"; empty when absent.
 */
public class UserFotos {
    private List<Foto> fotos = new ArrayList<>();

    public List<Foto> getFotos() {
        return fotos;
    }
}
