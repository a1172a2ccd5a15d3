package g0;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.JvmClassMappingKt;

import org.junit.Test;

public class C2Test {

    public static class First extends ViewModel {
    }

    public static class Second extends ViewModel {
    }

    @Test
    public void theFactoryCreatesARegisteredViewModelThroughItsInitializer() {
        First made = new First();
        c_2 registry = new c_2();
        registry.a(JvmClassMappingKt.getKotlinClass(First.class), extras -> made);

        assertSame(made, registry.b().create(First.class));
    }

    @Test
    public void theFactoryKnowsOnlyWhatWasRegisteredBeforeItWasBuilt() {
        c_2 registry = new c_2();
        registry.a(JvmClassMappingKt.getKotlinClass(First.class), extras -> new First());
        ViewModelProvider.Factory factory = registry.b();
        registry.a(JvmClassMappingKt.getKotlinClass(Second.class), extras -> new Second());

        assertThrows(IllegalArgumentException.class, () -> factory.create(Second.class));
    }
}
