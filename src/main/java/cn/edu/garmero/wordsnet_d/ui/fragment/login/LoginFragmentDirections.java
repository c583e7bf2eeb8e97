/*
 * Navigation directions from the forgot-password screen to the change-password-with-code screen.
 * actionToChangePwdWithCode builds an action holding an email and a code, which is read through
 * getActionId and getArguments. The action behaves as a value: equals and hashCode both use the
 * two arguments and the action id.
 */
package cn.edu.garmero.wordsnet_d.ui.fragment.login;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import cn.edu.garmero.wordsnet_d.R;

import java.util.HashMap;

public class LoginFragmentDirections {
    @NonNull
    public static ActionToChangePwdWithCode actionToChangePwdWithCode(@NonNull String email, @NonNull String code) {
        return new ActionToChangePwdWithCode(email, code);
    }

    public static class ActionToChangePwdWithCode implements NavDirections {
        /**
         * Both keys are present after construction, since the constructor either stores both or
         * throws.
         */
        private final HashMap arguments;

        private ActionToChangePwdWithCode(@NonNull String email, @NonNull String code) {
            this.arguments = new HashMap();
            // @NonNull is only an annotation, so nulls are rejected here at runtime. Email is
            // checked first, so if both arguments are null the message names email.
            if (email == null) {
                throw new IllegalArgumentException("Argument \"email\" is marked as non-null but was passed a null value.");
            } else {
                this.arguments.put("email", email);
                if (code == null) {
                    throw new IllegalArgumentException("Argument \"code\" is marked as non-null but was passed a null value.");
                } else {
                    this.arguments.put("code", code);
                }
            }
        }

        @Override
        @NonNull
        public Bundle getArguments() {
            // Each present argument is copied into a new Bundle under the same key, so the
            // destination reads "email" and "code".
            Bundle __result = new Bundle();
            if (this.arguments.containsKey("email")) {
                String email = (String) this.arguments.get("email");
                __result.putString("email", email);
            }

            if (this.arguments.containsKey("code")) {
                String code = (String) this.arguments.get("code");
                __result.putString("code", code);
            }
            return __result;
        }

        @Override
        public int getActionId() {
            // Every instance returns this same action id from the navigation graph.
            return R.id.action_forgetPwdFragment_to_changePwdWithCodeFragment;
        }

        @NonNull
        public String getEmail() {
            return (String) this.arguments.get("email");
        }

        @NonNull
        public String getCode() {
            return (String) this.arguments.get("code");
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            // Only an instance of exactly this class can be equal; a subclass instance never is.
            if (object != null && getClass() == object.getClass()) {
                LoginFragmentDirections.ActionToChangePwdWithCode that = (LoginFragmentDirections.ActionToChangePwdWithCode) object;
                // Each argument is compared first by presence, then by value, and null equals only
                // null.
                if (this.arguments.containsKey("email") != that.arguments.containsKey("email")) {
                    return false;
                } else {
                    if (this.getEmail() != null) {
                        if (!this.getEmail().equals(that.getEmail())) {
                            return false;
                        }
                    } else if (that.getEmail() != null) {
                        return false;
                    }

                    if (this.arguments.containsKey("code") != that.arguments.containsKey("code")) {
                        return false;
                    } else {
                        if (this.getCode() != null) {
                            if (!this.getCode().equals(that.getCode())) {
                                return false;
                            }
                        } else if (that.getCode() != null) {
                            return false;
                        }
                        // Once the arguments match, the action ids decide. Both come from the same
                        // constant, so they are equal.
                        return this.getActionId() == that.getActionId();
                    }
                }
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Builds the hash with multiplier 31 over email, code and action id, the same fields
            // equals compares, so equal actions hash alike.
            result = 31 * result + (this.getEmail() != null ? this.getEmail().hashCode() : 0);
            result = 31 * result + (this.getCode() != null ? this.getCode().hashCode() : 0);
            result = 31 * result + this.getActionId();
            return result;
        }

        @Override
        public String toString() {
            // The label uses the full action name followed by both argument values.
            return "ActionForgetPwdFragmentToChangePwdWithCodeFragment(actionId=" + this.getActionId() + "){" + "email=" + this.getEmail() + ", code=" + this.getCode() + "}";
        }
    }
}
