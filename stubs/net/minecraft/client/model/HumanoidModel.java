// Stand-in for Minecraft's net.minecraft.client.model.HumanoidModel (host class, not the real game): the
// six-part humanoid with a plain walk, head-look and crouch pose.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0);
    private static final float PI = (float) Math.PI;

    public final ModelPart f_102808_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;
    private final ModelPart hat;
    public boolean f_102817_;

    public HumanoidModel(ModelPart root) {
        this.f_102808_ = root.getChild("head");
        this.hat = root.getChild("hat");
        this.f_102810_ = root.getChild("body");
        this.f_102811_ = root.getChild("right_arm");
        this.f_102812_ = root.getChild("left_arm");
        this.f_102813_ = root.getChild("right_leg");
        this.f_102814_ = root.getChild("left_leg");
    }

    /**
     * Only the walk swing, head look and the branch on f_102817_ are posed here. Minecraft's
     * HumanoidModel also handles riding, held-item arm poses, attack swings, idle arm bob and
     * swimming, so in those states this stub leaves the parts at their reset pose.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        for (ModelPart part : new ModelPart[] {f_102808_, hat, f_102810_, f_102811_, f_102812_, f_102813_, f_102814_}) {
            part.resetPose();
        }
        f_102808_.f_104204_ = netHeadYaw * DEG_TO_RAD;
        f_102808_.f_104203_ = headPitch * DEG_TO_RAD;

        // Legs swing against each other, arms against their leg, at 0.6662 rad per unit walked.
        float cycle = limbSwing * 0.6662F;
        f_102813_.f_104203_ = (float) Math.cos(cycle) * 1.4F * limbSwingAmount;
        f_102814_.f_104203_ = (float) Math.cos(cycle + PI) * 1.4F * limbSwingAmount;
        f_102811_.f_104203_ = (float) Math.cos(cycle + PI) * limbSwingAmount;
        f_102812_.f_104203_ = (float) Math.cos(cycle) * limbSwingAmount;

        if (f_102817_) {
            // Lean forward, head and arms drop with the shoulders, legs step back.
            f_102810_.f_104203_ = 0.5F;
            f_102810_.f_104201_ += 3.0F;
            f_102808_.f_104201_ += 4.0F;
            f_102811_.f_104203_ += 0.4F;
            f_102812_.f_104203_ += 0.4F;
            f_102811_.f_104201_ += 3.0F;
            f_102812_.f_104201_ += 3.0F;
            f_102813_.f_104202_ += 4.0F;
            f_102814_.f_104202_ += 4.0F;
        }

        hat.f_104200_ = f_102808_.f_104200_;
        hat.f_104201_ = f_102808_.f_104201_;
        hat.f_104202_ = f_102808_.f_104202_;
        hat.f_104203_ = f_102808_.f_104203_;
        hat.f_104204_ = f_102808_.f_104204_;
    }
}
