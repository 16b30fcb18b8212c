// Stand-in for the Mob Compatibility mod (mcamobcompat): its entry class, which names the role of each bridged entity type.
package dev.selradex.mcamobcompat;

import dev.selradex.mcamobcompat.character.CharacterRole;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.common.Mod;

@Mod(McaMobCompat.MOD_ID)
public class McaMobCompat {
    public static final String MOD_ID = "mcamobcompat";

    public McaMobCompat() {
        // register keeps an existing role, so a second construction changes nothing.
        CharacterRole.register(new ResourceLocation("guardvillagers", "guard"), "guard");
        CharacterRole.register(new ResourceLocation("recruits", "recruit"), "recruit");
        CharacterRole.register(new ResourceLocation("minecraft", "wandering_trader"), "trader");
        CharacterRole.register(new ResourceLocation("minecraft", "pillager"), "pillager");
    }
}
