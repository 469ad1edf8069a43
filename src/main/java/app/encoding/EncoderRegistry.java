/*
 * Maps 141 classes to encoder singletons and passes byte arrays through unchanged. configure takes
 * a config object and calls registerEncoder once per class, pairing each type with a static
 * encoder; several of these encoders are ThrowingEncoder singletons whose encode always throws.
 * apply is a cast to byte[] whose result never depends on tag. ensureInstance creates a shared
 * instance with tag 0 on first use, while three tagged variants are built eagerly as constants.
 */
package app.encoding;

/**
 * The two interfaces supply the configure and apply contracts that this class overrides, so one
 * object serves as both encoder setup and byte transformer.
 */
public final class EncoderRegistry implements b4.a_2, Q2.e {
    /**
     * Stays null until ensureInstance runs. It is public and not final, so code that reads it
     * directly must call ensureInstance first or handle null.
     */
    public static EncoderRegistry instance;
    /**
     * These three are built when the class loads, with tags 1, 2 and 3. Neither apply nor
     * configure gives a different result for any of them.
     */
    public static final EncoderRegistry TRANSFORMER_TAG_1 = new EncoderRegistry(1);
    public static final EncoderRegistry TRANSFORMER_TAG_2 = new EncoderRegistry(2);
    public static final EncoderRegistry TRANSFORMER_TAG_3 = new EncoderRegistry(3);
    // Selects which variant this instance stands for.
    public final int tag;

  /**
   * Accepts any int without a range check. Only tag 2 has its own case in apply; every other
   * value, including the 0 used by ensureInstance, falls to default.
   */
  public EncoderRegistry(int switchingClass) {
    this.tag = switchingClass;
  }

    /**
     * Registers every binding on the given config in one pass. The method keeps no state of its
     * own, so each call repeats the same 141 registrations on whatever config it receives. A null
     * config fails at the first registerEncoder call with a NullPointerException.
     */
    @Override
    public void configure(b4.b_2 encoderConfig) {
        // Keys are class literals, so a class that does not exist is caught at compile time rather
        // than at run time. The pairs follow no sorted order.
        encoderConfig.registerEncoder(j3_2.class, g1_2.a);
        encoderConfig.registerEncoder(k4_2.class, m2_2.a);
        encoderConfig.registerEncoder(k3_2.class, h1_2.a);
        encoderConfig.registerEncoder(n3_2.class, j1_2.a);
        encoderConfig.registerEncoder(l3_2.class, i1_2.a);
        encoderConfig.registerEncoder(m3_2.class, k1_2.a);
        encoderConfig.registerEncoder(N2_2.class, I0_2.a);
        encoderConfig.registerEncoder(EncoderBase.class, H0_2.a);
        encoderConfig.registerEncoder(b3.class, Z0_2.a);
        encoderConfig.registerEncoder(f4_2.class, e2_2.a);
        encoderConfig.registerEncoder(L2_2.class, G0_2.a);
        encoderConfig.registerEncoder(K2_2.class, F0_2.a);
        encoderConfig.registerEncoder(w3.class, v1.a);
        encoderConfig.registerEncoder(E4.class, T0_2.a);
        encoderConfig.registerEncoder(Y2_2.class, W0_2.a);
        encoderConfig.registerEncoder(V2_2.class, S0_2.a);
        encoderConfig.registerEncoder(x3_2.class, w1.a);
        encoderConfig.registerEncoder(c4_2.class, b2_2.a);
        encoderConfig.registerEncoder(d4_2.class, c2_2.a);
        encoderConfig.registerEncoder(b4_2.class, a2_2.a);
        encoderConfig.registerEncoder(r3_2.class, q1_2.a);
        encoderConfig.registerEncoder(D4.class, p0_2.a);
        encoderConfig.registerEncoder(s3_2.class, r1_2.a);
        encoderConfig.registerEncoder(F3_2.class, E1_2.a);
        encoderConfig.registerEncoder(I3_2.class, H1_2.a);
        encoderConfig.registerEncoder(H3_2.class, G1_2.a);
        encoderConfig.registerEncoder(G3_2.class, F1_2.a);
        // R3_2 is paired with a ThrowingEncoder singleton whose encode always throws the result of
        // StringUtils.unsupported, so encoding an R3_2 fails. The same holds for each
        // ThrowingEncoder pairing below. Reading its INSTANCE here first triggers that class's
        // static MessageFormatter registrations.
        encoderConfig.registerEncoder(R3_2.class, ThrowingEncoderTwoTypesB.INSTANCE);
        encoderConfig.registerEncoder(S3_2.class, R1_2.a);
        encoderConfig.registerEncoder(U3_2.class, T1_2.a);
        encoderConfig.registerEncoder(T3_2.class, S1_2.a);
        encoderConfig.registerEncoder(q3_2.class, p1_2.a);
        encoderConfig.registerEncoder(V3_2.class, U1_2.a);
        encoderConfig.registerEncoder(W3_2.class, V1_2.a);
        encoderConfig.registerEncoder(X3_2.class, W1_2.a);
        encoderConfig.registerEncoder(Y3_2.class, X1_2.a);
        encoderConfig.registerEncoder(a4_2.class, Y1_2.a);
        encoderConfig.registerEncoder(Z3.class, Z1_2.a);
        encoderConfig.registerEncoder(Q3_2.class, ThrowingEncoderFourTypes.INSTANCE);
        encoderConfig.registerEncoder(g3_2.class, e1_2.a);
        encoderConfig.registerEncoder(O3_2.class, ThrowingEncoderOneTypeB.INSTANCE);
        encoderConfig.registerEncoder(N3_2.class, ThrowingEncoderTwoTypesAlt.INSTANCE);
        encoderConfig.registerEncoder(P3_2.class, ThrowingEncoderOneTypeC.INSTANCE);
        encoderConfig.registerEncoder(e4_2.class, d2_2.a);
        encoderConfig.registerEncoder(q4_2.class, s2_2.a);
        encoderConfig.registerEncoder(B2_2.class, u0_2.a);
        encoderConfig.registerEncoder(z2_2.class, s0.a);
        encoderConfig.registerEncoder(y2_2.class, r0_2.a);
        encoderConfig.registerEncoder(A2.class, t0_2.a);
        encoderConfig.registerEncoder(D2_2.class, w0_2.a);
        encoderConfig.registerEncoder(C2_2.class, v0_2.a);
        encoderConfig.registerEncoder(E2_2.class, x0_2.a);
        encoderConfig.registerEncoder(F2_2.class, y0_2.a);
        // These keys come from other packages: x5 here, and s6 further down. They must stay fully
        // qualified because their simple names match classes in this package that are also
        // registered, such as w_2 and z_2 below.
        encoderConfig.registerEncoder(x5.w_2.class, z0_2.a);
        encoderConfig.registerEncoder(x5.z_2.class, A0_2.a);
        encoderConfig.registerEncoder(G2_2.class, B0_2.a);
        encoderConfig.registerEncoder(G_2.class, l0_2.a);
        encoderConfig.registerEncoder(I_2.class, n0_2.a);
        encoderConfig.registerEncoder(H_2.class, m0_2.a);
        encoderConfig.registerEncoder(e3_2.class, c1_2.a);
        encoderConfig.registerEncoder(O2_2.class, J0_2.a);
        encoderConfig.registerEncoder(i_2.class, K_2.a);
        encoderConfig.registerEncoder(h_2.class, L_2.a);
        encoderConfig.registerEncoder(T2_2.class, ThrowingEncoderSixTypes.INSTANCE);
        encoderConfig.registerEncoder(k_2.class, ThrowingEncoderThreeTypes.INSTANCE);
        encoderConfig.registerEncoder(j_2.class, ThrowingEncoderFiveTypes.INSTANCE);
        encoderConfig.registerEncoder(q_2.class, T_2.a);
        encoderConfig.registerEncoder(p_2.class, U_2.a);
        encoderConfig.registerEncoder(m_2.class, ThrowingEncoderThreeTypesAlt.INSTANCE);
        encoderConfig.registerEncoder(l_2.class, ThrowingEncoderSevenTypes.INSTANCE);
        encoderConfig.registerEncoder(v_2.class, Z_2.a);
        encoderConfig.registerEncoder(u_2.class, a0_2.a);
        encoderConfig.registerEncoder(z_2.class, d0_2.a);
        encoderConfig.registerEncoder(y_2.class, e0_2.a);
        encoderConfig.registerEncoder(F_2.class, j0_2.a);
        encoderConfig.registerEncoder(E_2.class, k0_2.a);
        encoderConfig.registerEncoder(B_2.class, f0_2.a);
        encoderConfig.registerEncoder(A_2.class, g0_2.a);
        encoderConfig.registerEncoder(D_2.class, h0_2.a);
        encoderConfig.registerEncoder(C_2.class, i0_2.a);
        encoderConfig.registerEncoder(y4_2.class, h2_2.a);
        encoderConfig.registerEncoder(r4_2.class, K0_2.a);
        encoderConfig.registerEncoder(v4_2.class, o1_2.a);
        encoderConfig.registerEncoder(u4_2.class, n1_2.a);
        encoderConfig.registerEncoder(s4_2.class, U0_2.a);
        encoderConfig.registerEncoder(x4_2.class, g2_2.a);
        encoderConfig.registerEncoder(w4.class, f2_2.a);
        encoderConfig.registerEncoder(z4_2.class, i2_2.a);
        encoderConfig.registerEncoder(t4_2.class, a1_2.a);
        encoderConfig.registerEncoder(C4.class, u2.a);
        encoderConfig.registerEncoder(B4_2.class, v2_2.a);
        encoderConfig.registerEncoder(A4_2.class, t2_2.a);
        encoderConfig.registerEncoder(g4_2.class, j2_2.a);
        encoderConfig.registerEncoder(d3.class, b1_2.a);
        encoderConfig.registerEncoder(h3_2.class, f1_2.a);
        encoderConfig.registerEncoder(x2_2.class, q0_2.a);
        encoderConfig.registerEncoder(Z2_2.class, X0_2.a);
        encoderConfig.registerEncoder(f3_2.class, d1_2.a);
        encoderConfig.registerEncoder(U2_2.class, ThrowingEncoderThreeTypesB.INSTANCE);
        encoderConfig.registerEncoder(Q2_2.class, ThrowingEncoderTwoTypes.INSTANCE);
        encoderConfig.registerEncoder(R2_2.class, ThrowingEncoderOneType.INSTANCE);
        encoderConfig.registerEncoder(P2_2.class, L0.a);
        encoderConfig.registerEncoder(S2_2.class, ThrowingEncoderOneTypeAlt.INSTANCE);
        encoderConfig.registerEncoder(p3_2.class, m1_2.a);
        encoderConfig.registerEncoder(o3.class, l1_2.a);
        encoderConfig.registerEncoder(g_2.class, J_2.a);
        encoderConfig.registerEncoder(n4.class, p2_2.a);
        encoderConfig.registerEncoder(p4_2.class, r2_2.a);
        encoderConfig.registerEncoder(o4_2.class, q2_2.a);
        encoderConfig.registerEncoder(w2_2.class, o0_2.a);
        encoderConfig.registerEncoder(J2_2.class, E0_2.a);
        encoderConfig.registerEncoder(I2_2.class, D0_2.a);
        encoderConfig.registerEncoder(H2_2.class, C0_2.a);
        encoderConfig.registerEncoder(t3_2.class, s1_2.a);
        encoderConfig.registerEncoder(v3_2.class, u1_2.a);
        encoderConfig.registerEncoder(u3_2.class, t1_2.a);
        encoderConfig.registerEncoder(o_2.class, ThrowingEncoderThreeTypesC.INSTANCE);
        encoderConfig.registerEncoder(n_2.class, S_2.a);
        encoderConfig.registerEncoder(y3_2.class, x1_2.a);
        encoderConfig.registerEncoder(B3_2.class, A1_2.a);
        encoderConfig.registerEncoder(z3_2.class, y1_2.a);
        encoderConfig.registerEncoder(A3_2.class, z1_2.a);
        encoderConfig.registerEncoder(s6.a_2.class, V_2.a);
        encoderConfig.registerEncoder(r_2.class, W_2.a);
        encoderConfig.registerEncoder(i4_2.class, l2_2.a);
        encoderConfig.registerEncoder(h4_2.class, k2_2.a);
        encoderConfig.registerEncoder(l4_2.class, n2_2.a);
        encoderConfig.registerEncoder(m4_2.class, o2.a);
        encoderConfig.registerEncoder(J3_2.class, I1_2.a);
        encoderConfig.registerEncoder(M3_2.class, L1_2.a);
        encoderConfig.registerEncoder(K3_2.class, J1_2.a);
        encoderConfig.registerEncoder(L3_2.class, K1_2.a);
        encoderConfig.registerEncoder(x_2.class, b0_2.a);
        encoderConfig.registerEncoder(w_2.class, c0.a);
        encoderConfig.registerEncoder(a3_2.class, Y0_2.a);
        encoderConfig.registerEncoder(W2.class, V0_2.a);
        encoderConfig.registerEncoder(C3_2.class, B1_2.a);
        encoderConfig.registerEncoder(E3_2.class, D1_2.a);
        encoderConfig.registerEncoder(D3_2.class, C1_2.a);
        encoderConfig.registerEncoder(t_2.class, X_2.a);
        encoderConfig.registerEncoder(s_2.class, Y_2.a);
    }

    /**
     * Casts obj to byte[] and returns the same reference. A non-array argument throws
     * ClassCastException, null comes back as null, and no copy is made, so caller and receiver
     * share the array.
     */
    @Override
    public Object apply(Object obj) {
        // Every variant passes the byte payload through unchanged.
        switch (tag) {
            // Tag 2 and default are identical branches, so the switch leaves the result the same
            // for every tag.
            case 2:
                return (byte[]) obj;
            default:
                return (byte[]) obj;
        }
    }

    /**
     * static synchronized already locks EncoderRegistry.class, and the inner block takes that same
     * monitor again, which Java allows because monitors are reentrant. Because of the null check,
     * only the first call constructs; later calls leave the existing instance untouched, including
     * one assigned directly to the public field.
     */
    public static synchronized void ensureInstance() {
        synchronized (EncoderRegistry.class) {
            if (instance == null) {
                instance = new EncoderRegistry(0);
            }
        }
    }
}
